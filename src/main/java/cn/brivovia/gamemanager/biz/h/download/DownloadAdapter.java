/*
 * Backs a list of download rows from DownloadItem objects. getView inflates a row only when no
 * recycled view is given and caches its children in a DownloadViewHolder. It then fills icon,
 * progress and title from the item's DownloadRecord, delegates state display to
 * DownloadStateRenderer, and in recommend mode adjusts the info texts and buttons. The holder is
 * set as the tag of both buttons and the expandable view, so onClick gets the row back through
 * holder.position. onClick picks an action from the clicked button's current text and reports
 * statistics using the bindStatInfo values and the statPage chosen by setMode.
 */
package cn.brivovia.gamemanager.biz.h.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.ListViewItemButton;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.biz.main.common.GameItemViewHelper;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.cache.ImageLoader;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.download.GameDownloadHelper;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DownloadAdapter extends BaseGameAdapter implements View.OnClickListener {

    /**
     * Replaced by the constructor argument, so the adapter works on the caller's list; getItems
     * returns that same list.
     */
    private List<DownloadItem> items = new ArrayList<DownloadItem>();
    private LayoutInflater inflater;
    private BrivoViaClientApplication app;
    private Context context;
    /**
     * Compared against mode; only MODE_RECOMMEND changes rendering and click handling.
     */
    public static int MODE_LIST = 0;
    public static int MODE_RECOMMEND = 1;
    private int mode = MODE_LIST;
    /**
     * Statistics page name passed to notifyInstall; setMode replaces it only for MODE_RECOMMEND.
     */
    private String statPage = "wdyx_qbyx_pp";

    public DownloadAdapter(List<DownloadItem> items, LayoutInflater inflater, Context mContext) {
        super(items, inflater, mContext);
        this.items = items;
        this.inflater = inflater;
        this.context = mContext;
        app = BrivoViaClientApplication.instance();
    }

    /**
     * statPage changes only when entering MODE_RECOMMEND; a later setMode(MODE_LIST) keeps the
     * recommend page name.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (MODE_RECOMMEND == this.mode) {
            statPage = "sy_mryj";
        }
    }

    /**
     * List.add throws for a location below 0 or above size; that is caught and returns false
     * without a refresh.
     */
    public boolean insertItem(int location, DownloadItem itemData) {
        try {
            items.add(location, itemData);
            notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes by equals; returns false and skips the refresh when the item is not in the list.
     */
    public boolean removeItem(DownloadItem itemData) {
        try {
            if (items.remove(itemData)) {
                notifyDataSetChanged();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<DownloadItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null; a negative position still reaches items.get and
        // throws.
        if (position < items.size()) {

            return items.get(position);
        } else {

            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder viewHolder = null;

        // Inflation and all findViewById lookups happen only for a new row; recycled rows reuse
        // the holder from the tag.
        if (convertView == null) {
            viewHolder = new DownloadViewHolder();

            convertView = inflater.inflate(R.layout.main_my_games_download_manager_listview_item, null);

            // Most children are looked up inside the R.id.item view; extraView, mainContainer and
            // pauseView come from the whole row.
            viewHolder.removeView = convertView.findViewById(R.id.item);
            viewHolder.iconImage = (RecyclingImageView) viewHolder.removeView
                    .findViewById(R.id.ivAppIcon);
            viewHolder.progressBar = (ProgressBar) viewHolder.removeView
                    .findViewById(R.id.pbDownloadProgress);
            viewHolder.titleText = (TextView) viewHolder.removeView
                    .findViewById(R.id.tvAppName);
            viewHolder.networkIcon = (RecyclingImageView) viewHolder.removeView
                    .findViewById(R.id.ivStateIcon);
            viewHolder.statusText = (TextView) viewHolder.removeView
                    .findViewById(R.id.tvDownloadSpeed);
            viewHolder.progressText = (TextView) viewHolder.removeView
                    .findViewById(R.id.tvDownloadProgress);
            viewHolder.primaryButton = (ListViewItemButton) viewHolder.removeView
                    .findViewById(R.id.btnItemButton);
            // The adapter handles clicks for both buttons and extraView; the holder tag set after
            // binding tells it which row was clicked.
            viewHolder.primaryButton.setOnClickListener(this);
            viewHolder.secondaryButton = (ListViewItemButton) viewHolder.removeView
                    .findViewById(R.id.btnItemButtonInstall);
            viewHolder.secondaryButton.setOnClickListener(this);
            viewHolder.extraView = convertView.findViewById(R.id.expandable);
            viewHolder.extraView.setOnClickListener(this);
            viewHolder.mainContainer = convertView.findViewById(R.id.emptyView);

            viewHolder.speedText = (TextView) viewHolder.removeView
                    .findViewById(R.id.tvGameType);
            viewHolder.sizeText = (TextView) viewHolder.removeView.findViewById(R.id.tvRecommendContent);
            viewHolder.pauseView = convertView.findViewById(R.id.divider);
            viewHolder.cancelView = viewHolder.removeView
                    .findViewById(R.id.listMark);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadViewHolder) convertView.getTag();
        }

        DownloadItem item = (DownloadItem) getItem(position);
        // When the record is null, nothing below is rebound, so a recycled row keeps its previous
        // content and position.
        DownloadRecord downloadRecord = item.record;

        if (downloadRecord != null) {

            ImageLoader.setBackgroundImage((View) viewHolder.iconImage, downloadRecord.logoUrl,
                    R.drawable.default_icon_9u);

            // retryCount 3 or 5 hides progress; 6 shows item.progress as given; every other value
            // computes a percentage from the record's sizes.
            if (downloadRecord.retryCount != 3 && downloadRecord.retryCount != 5) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressText.setVisibility(View.VISIBLE);
                if (downloadRecord.retryCount == 6) {
                    int temp = item.progress;
                    viewHolder.progressBar.setProgress(temp);
                    viewHolder.progressText.setText(temp + "%");
                } else {
                    // A fileSize of 0 or less skips the calculation and shows 0%, so the size is
                    // never divided by zero here.
                    if (downloadRecord.fileSize > 0) {
                        double percent = JsonUtils.calculatePercent(downloadRecord.downloadedSize,
                                downloadRecord.fileSize);
                        // The cast truncates, so a percentage of 42.9 sets the bar to 42 while the
                        // text uses the formatted value.
                        viewHolder.progressBar.setProgress((int) percent);
                        viewHolder.progressText.setText(JsonUtils.formatPercent(percent));
                    } else {
                        viewHolder.progressBar.setProgress(0);
                        viewHolder.progressText.setText("0%");
                    }
                }
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressText.setVisibility(View.GONE);
            }

            viewHolder.titleText.setText(downloadRecord.gameName);

            // State rendering always uses DownloadStateRenderer.MODE_LIST and item.position,
            // whatever this adapter's mode or the list position.
            DownloadStateRenderer.getInstance(context).renderState(viewHolder,
                    item.record, item.extras, item.position, DownloadStateRenderer.MODE_LIST
                    );
            // Built once and kept on the item, e.g. category and size joined as "category  |
            // size"; later changes to category or fileSize are not reflected.
            if (TextUtils.isEmpty(item.infoLine)) {
                item.infoLine = downloadRecord.category + "  |  "
                        + JsonUtils.formatFileSize(downloadRecord.fileSize);
            }
            // A launchable item shows only the secondary button labelled Open, so its click goes
            // to the btnItemButtonInstall case. retryCount -1 fills the info texts without
            // touching the buttons. Other items get type state 0. Expand, pause and cancel views
            // are hidden in every recommend-mode row.
            if (MODE_RECOMMEND == mode) {
                if (item.launchable) {
                    GameItemViewHelper.setGameTypeState(viewHolder.removeView, 1);
                    viewHolder.speedText.setText(item.infoLine);
                    viewHolder.sizeText.setText(item.title);
                    viewHolder.secondaryButton.setVisibility(View.VISIBLE);
                    viewHolder.primaryButton.setVisibility(View.GONE);
                    viewHolder.secondaryButton.setText(context.getResources().getText(R.string.open));
                } else if (-1 == downloadRecord.retryCount) {
                    GameItemViewHelper.setGameTypeState(viewHolder.removeView, 1);
                    viewHolder.speedText.setText(item.infoLine);
                    viewHolder.sizeText.setText(item.title);
                } else {
                    GameItemViewHelper.setGameTypeState(viewHolder.removeView, 0);
                }
                viewHolder.extraView.setVisibility(View.GONE);
                viewHolder.pauseView.setVisibility(View.GONE);
                viewHolder.cancelView.setVisibility(View.GONE);
            }
            // onClick relies on this value to find the item, so it must match the position being
            // bound.
            viewHolder.position = position;
        }

        // Tags are reassigned on every bind, so a click always reaches the holder that this row
        // currently uses.
        viewHolder.primaryButton.setTag(viewHolder);
        viewHolder.secondaryButton.setTag(viewHolder);
        viewHolder.extraView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The tag is null for a view that never went through getView, so each case checks the
        // holder before using it.
        DownloadViewHolder viewHolder = (DownloadViewHolder) view.getTag();

        switch (viewId) {
            case R.id.btnItemButton:
                if (viewHolder != null) {
                    DownloadItem item = (DownloadItem) getItem(viewHolder.position);
                    if (item != null) {
                        DownloadRecord record = item.record;
                        AdStatData adData = item.getAdStatData();
                        if (record != null) {
                            // The reported position is the base offset plus the row, e.g.
                            // statPosition 10 and row 2 give "12"; a gameId of 0 is reported as
                            // null.
                            StatBuilder.
                                    reportWithPosition(null, gameName, pageSource,
                                                       record.gameId == 0 ? null : String.valueOf(record.gameId)
                                                       , null
                                                       , String.valueOf(statPosition + viewHolder.position));

                            // The action depends on the label currently shown, so the button text
                            // must be one of the base class strings for anything to happen.
                            String text = ((ListViewItemButton) view).getText().toString();

                            // 如果按钮当前有"暂停"文字, 则暂停当前下载的应用
                            if (text.equals(pauseText)) {
                                // Pauses by game id and package name, passing true as the flag.
                                DownloadTasks.pauseTask(record.gameId, record.packageName, true);
                            } else if (text.equals(resumeText)) {
                                GameDownloadHelper.resumeDownload(record);
                            } else if (text.equals(retryText)) {
                                // With retryCount 3, the install notice is sent only when progress
                                // is 400 or 401. Other retry counts resume the existing download
                                // first. Both paths then resume the task.
                                if (record.retryCount == 3) {
                                    if (record.progress == 400) {
                                        GameDownloadHelper.notifyInstall(record, statPage);
                                    } else if (record.progress == 401) {
                                        GameDownloadHelper.notifyInstall(record, statPage);
                                    }
                                } else {
                                    GameDownloadHelper.resumeDownload(record);
                                }
                                DownloadTasks.resumeTask(record.gameId, record.packageName);
                            } else if (text.equals(downloadText)) {
                                // In recommend mode a button statistic is always built; object6
                                // stays null without ad data and is still placed in the array.
                                if (MODE_RECOMMEND == mode) {
                                    JSONObject object1 = StatBuilder.buildStat("btn_down",
                                            "sy_mryj", "" + record.gameId, "");
                                    JSONObject object6 = null;
                                    if (null != adData) {
                                        object6 = StatBuilder.buildStat6("ad_down", "sy", "" + record.gameId, null, String.valueOf(adData.admId), String.valueOf(adData.adpId));
                                        AdStatData.reportStat(adData, "ad_click");
                                    }
                                    Object array = StatBuilder.toJsonArray(new Object[]{object1, object6});
                                    // The stat info is attached to item.statParams before
                                    // startTaskWithFlag receives that same object.
                                    StatBuilder.setStatInfo(item.statParams, array);
                                }
                                // In list mode statParams goes to the task unchanged.
                                DownloadTasks.startTaskWithFlag(item.statParams, true);
                            }
                        }
                    }
                }

                break;

            case R.id.btnItemButtonInstall:
                if (viewHolder != null) {
                    DownloadItem item = (DownloadItem) getItem(viewHolder.position);
                    if (item != null) {
                        String text = ((ListViewItemButton) view).getText()
                                .toString();
                        // Open only acts in recommend mode; in list mode a click on Open does
                        // nothing.
                        if (text.equals(openText)) {
                            if (MODE_RECOMMEND == mode) {
                                int gameId = item.record.gameId;
                                // Launch is requested through the message pump with the package
                                // name and argument 3.
                                app.getMessagePump().sendMessageArg1(MessageType.LAUNCH_APP,
                                        item.record.packageName, 3);
                                // The statistic line joins event, page, game id and a
                                // yyyyMMddHHmmss timestamp with backticks.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                Date currDate = new Date(System.currentTimeMillis());
                                String sdfDate = sdf.format(currDate);
                                StatReporter.getInstance().countStat("btn_open" + "`" + "sy_mryj"
                                        + "`" + gameId + "`" + sdfDate);
                            }
                        } else {
                            // Any text other than Open asks for an install notice, tagged with the
                            // current statPage.
                            DownloadRecord record = item.record;
                            if (record != null) {
                                GameDownloadHelper.notifyInstall(record, statPage);
                            }
                        }
                    }

                }
                break;
            case R.id.expandable:

                if (viewHolder != null) {
                    DownloadItem item = (DownloadItem) getItem(viewHolder.position);
                    if (item != null) {
                        DownloadRecord downloadRecord = item.record;
                        if (downloadRecord != null) {
                            // Only a delete prompt is sent with the record and argument 3; the
                            // adapter does not remove the item itself.
                            app.getMessagePump().sendMessageArg1(
                                    MessageType.PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD,
                                    downloadRecord, 3);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

}
