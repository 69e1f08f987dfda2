/*
 * Binds a list of DownloadItem entries to game grid cells and turns taps on a cell's two buttons
 * into download, install, launch and follow actions. The same list is passed to BaseGameAdapter
 * and kept here. getView picks a layout by rankMode, fills a DownloadViewHolder and stores the
 * holder on both buttons' tags. onClick reads that holder back, fetches the item again and picks
 * an action from the button's current label, reporting stats tagged with pageTag and inherited
 * fields.
 */
package cn.brivovia.gamemanager.biz.main.gamegrid;

import android.content.Context;
import android.content.res.Resources;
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
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.h.download.BaseGameAdapter;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.h.download.DownloadStateRenderer;
import cn.brivovia.gamemanager.biz.h.download.DownloadViewHolder;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.AdViewUtils;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.module.cache.ImageLoader;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.download.GameDownloadHelper;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GameDownloadAdapter extends BaseGameAdapter implements View.OnClickListener {

    private List mDownloadItems = null;
    private LayoutInflater inflater;
    private Context context;
    private BrivoViaClientApplication mApp;
    private String pageTag;
    private Resources mResources;

    /**
     * 0 selects the plain grid layout and 1 the ranked layout with numbered badges; the value is
     * read when a cell is inflated and on every bind.
     */
    private int rankMode = 0;

    public GameDownloadAdapter(List downloadItems, LayoutInflater inflater, Context context) {
        super(downloadItems, inflater, context);
        mDownloadItems = downloadItems;
        this.inflater = inflater;
        this.context = context;
        mApp = BrivoViaClientApplication.instance();
        mResources = context.getResources();
    }

    /**
     * True only when BusinessUtil.getImei returns a non-empty string; getView combines it with
     * item.rank to decide whether the gift icon container shows.
     */
    public boolean isStorageReady() {
        return !TextUtils.isEmpty(BusinessUtil.getImei(context));
    }

    /**
     * A null or empty tag is stored as "", so the stat strings built in onClick never pick up the
     * text null through string concatenation.
     */
    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
        if (TextUtils.isEmpty(this.pageTag)) this.pageTag = "";
    }

    public void setRankMode(int mode) {
        rankMode = mode;
    }

    @Override
    public int getCount() {
        return mDownloadItems != null ? mDownloadItems.size() : 0;
    }

    public List getItems() {
        return mDownloadItems;
    }

    @Override
    public Object getItem(int paramInt) {
        // An index past the end gives null, which onClick checks before acting; the list itself
        // must be non-null here.
        return paramInt < mDownloadItems.size() ? mDownloadItems.get(paramInt) : null;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        DownloadViewHolder holder = null;
        if (null == convertView) {
            holder = new DownloadViewHolder();

            // The layout is fixed when a cell is first inflated, so a later setRankMode call does
            // not change recycled cells.
            if (rankMode == 0) {
                convertView = inflater.inflate(R.layout.home_page_game_grid_items, null);
            } else {
                convertView = inflater.inflate(R.layout.home_page_game_grid_items_rank, null);
                // subtitleText is filled only here, so rank badges need a rank-layout row.
                holder.subtitleText = (TextView)convertView.findViewById(R.id.tvRank);
            }

            holder.contentView = convertView;
            holder.iconContainer = convertView.findViewById(R.id.itemRl);
            holder.titleText = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.speedText = (TextView) convertView.findViewById(R.id.tvGameType);
            holder.iconImage = (RecyclingImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.infoContainer = convertView.findViewById(R.id.ivGiftIcon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbDownloadProgress);
            holder.primaryButton = (ListViewItemButton) convertView.findViewById(R.id.btnItemButton);
            // Both buttons share this adapter as their listener; onClick tells them apart by view
            // id.
            holder.primaryButton.setOnClickListener(this);
            holder.secondaryButton = (ListViewItemButton) convertView.findViewById(R.id.btnItemButtonInstall);
            holder.secondaryButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder)convertView.getTag();
        }

        // Index 0 and index 1 each get their own badge background, and every later index gets the
        // third one, e.g. index 4 shows "5" on the third background.
        if (rankMode == 1) {
            holder.subtitleText.setText(""+(index+1));
            if (index == 0) {
                holder.subtitleText.setBackgroundResource(R.drawable.home_icon_no_1_1);
            } else if (index == 1) {
                holder.subtitleText.setBackgroundResource(R.drawable.home_icon_no_2_1);
            } else {
                holder.subtitleText.setBackgroundResource(R.drawable.home_icon_no_3_1);
            }
        }

        DownloadItem item = (DownloadItem)mDownloadItems.get(index);
        DownloadRecord download = item.record;
        if (download != null ) {

            // The info line is built once and cached on the item; e.g. category "RPG" with
            // fileSize 0 gives "RPG", and with a nonzero size gives "RPG | " plus the formatted
            // size.
            if(TextUtils.isEmpty(item.infoLine)) {
                item.infoLine = new StringBuilder()
                    .append(download.category)
                    .append(download.fileSize == 0 ? "" : " | " + JsonUtils.formatFileSize(download.fileSize)).toString();
            }
            holder.titleText.setText(download.gameName);
            // A launchable game hides the progress bar and the primary button and offers only the
            // secondary button, labelled open, which onClick maps to a launch.
            if (item.launchable) {
                holder.speedText.setText(item.infoLine);
                holder.speedText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.secondaryButton.setVisibility(View.VISIBLE);
                holder.primaryButton.setVisibility(View.GONE);
                holder.secondaryButton.setText(context.getResources().getText(R.string.open));
            } else {
                holder.speedText.setText(item.infoLine);
                // With retryCount 6 the progress kept on the item is shown. Otherwise progress
                // comes from downloadedSize over fileSize, cast down to int, and a fileSize of
                // zero or less shows 0 without calling calcProgressRatio.
                if (download.retryCount == 6) {
                    holder.progressBar.setProgress(item.progress);
                } else {
                    if (download.fileSize > 0) {
                        double progress = JsonUtils.calcProgressRatio(download.downloadedSize, download.fileSize);
                        holder.progressBar.setProgress((int)progress);
                    } else {
                        holder.progressBar.setProgress(0);
                    }
                }

                // updateFollowButton sets the buttons first; only when it returns false does the
                // download state renderer draw them in grid mode.
                boolean expand = AdViewUtils.updateFollowButton(item.index, download.gameType, item.expanded, holder, mResources);
                if (!expand) DownloadStateRenderer.getInstance(context)
                    .renderState(holder, download, null, 0, DownloadStateRenderer.MODE_GRID);
            }
            ImageLoader.setImage(holder.iconImage, download.logoUrl, R.drawable.default_icon_9u);
            // The gift icon shows only with both a non-empty IMEI and a positive rank.
            if (isStorageReady() && item.rank > 0) {
                holder.infoContainer.setVisibility(View.VISIBLE);
            } else {
                holder.infoContainer.setVisibility(View.GONE);
            }

            // Saving the position on the holder, and the holder on both buttons, lets onClick find
            // this item again after the cell is recycled.
            holder.position = index;
            holder.primaryButton.setTag(holder);
            holder.secondaryButton.setTag(holder);
            holder.iconContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the empty cell keeps its space in the grid.
            holder.iconContainer.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons carry the holder as their tag; a view without one is ignored in either
        // branch.
        DownloadViewHolder viewholder = (DownloadViewHolder)v.getTag();
        switch (id) {
            case R.id.btnItemButtonInstall:
                if (viewholder != null) {
                    DownloadItem item = (DownloadItem) getItem(viewholder.position);
                    if (item == null) break;
                    String gameID;
                    if (item.record != null && item.record.gameId != 0) {
                        gameID = String.valueOf(item.record.gameId);
                    } else {
                        gameID = null;
                    }
                    // The reported position adds the inherited statPosition offset, e.g. position
                    // 2 with an offset of 1 is reported as 3; a gameId of 0 is sent as null.
                    StatBuilder.reportWithPosition(null, gameName, pageSource,
                        gameID, null, String.valueOf(viewholder.position + statPosition));
                    ListViewItemButton button = (ListViewItemButton) v;
                    String rbutton = button.getText().toString();
                    // The label set during binding decides the action: the open text launches the
                    // game, and any other label requests an install of the downloaded record.
                    if (rbutton.equals(openText)) {

                        // tell the message center that the game was launched
                        int gameId = item.record.gameId;
                        // Posts a LAUNCH_APP message with the package name and argument 3 through
                        // the application's message pump, then counts a btn_open stat stamped with
                        // the local time as a 14-digit yyyyMMddHHmmss string.
                        mApp.getMessagePump().sendMessageArg1(MessageType.LAUNCH_APP, item.record.packageName, 3);
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date date = new Date(System.currentTimeMillis());
                        StatReporter.getInstance()
                            .countStat("btn_open`" + pageTag + "`" + gameId + "`" + format.format(date));

                    } else {
                        DownloadRecord record = item.record;
                        if (record == null) break;
                        // After the install is requested, the item's stored progress is reset to
                        // 0.
                        GameDownloadHelper.notifyInstall(record, pageTag);
                        item.progress = 0;
                    }
                }
                break;
            case R.id.btnItemButton:
                if (viewholder != null) {
                    DownloadItem item = (DownloadItem) getItem(viewholder.position);
                    if (item == null) break;
                    DownloadRecord download = item.record;
                    AdStatData staticstic = item.getAdStatData();
                    if (download != null) {
                        StatBuilder.reportWithPosition(null,
                            gameName,
                            pageSource,
                            download.gameId == 0 ? null : String.valueOf(download.gameId),
                            null,
                            String.valueOf(viewholder.position + statPosition));
                        // Labels are compared in a fixed order against the inherited pause,
                        // resume, retry, download and follow texts; a label that matches none does
                        // nothing beyond the position stat above.
                        String txt = ((ListViewItemButton) v).getText().toString();
                        if (txt.equals(pauseText)) {
                            DownloadTasks.pauseTask(download.gameId, download.packageName, true);
                        } else if (txt.equals(resumeText)) {
                            GameDownloadHelper.resumeDownload(download);
                        } else if (txt.equals(retryText)) {
                            // With retryCount 3, the install is requested again when progress is
                            // 400 or 401; otherwise the download is resumed. Either way the task
                            // is then resumed in DownloadTasks.
                            if (download.retryCount == 3) {
                                if (download.progress == 400) {
                                    GameDownloadHelper.notifyInstall(download, pageTag);
                                } else if (download.progress == 401) {
                                    GameDownloadHelper.notifyInstall(download, pageTag);
                                }
                            } else {
                                GameDownloadHelper.resumeDownload(download);
                            }
                            DownloadTasks.resumeTask(download.gameId, download.packageName);
                        } else if (txt.equals(downloadText)) {
                            // The download stat is always built. The ad stat is added, and an
                            // ad_click reported, only when the item carries ad data, so the array
                            // may hold a null second entry. The array is attached to
                            // item.statParams before the task starts with them.
                            JSONObject json = StatBuilder.buildStat("btn_down", pageTag, "" + download.gameId, "");
                            JSONObject adJson = null;
                            // add ad stat
                            if (staticstic != null) {
                                adJson = StatBuilder.buildStat6("ad_down", "sy", "" + download.gameId, null,
                                    String.valueOf(staticstic.admId), String.valueOf(staticstic.adpId));
                                AdStatData.reportStat(staticstic, "ad_click");
                            }
                            Object jsons = StatBuilder.toJsonArray(new Object[]{json, adJson});
                            StatBuilder.setStatInfo(item.statParams, jsons);
                            DownloadTasks.startTaskWithFlag(item.statParams, true);
                        } else if (txt.equals(followText)) {
                            // A gameId of -1 skips following. Otherwise an InterestedGame is built
                            // from the record with a fixed no-summary text and registered, and a
                            // btn_bookonlinegame stat is counted. expanded is then set, so the
                            // rebind that notifyDataSetChanged triggers passes it to
                            // updateFollowButton.
                            int gameId = item.record.gameId;
                            if (gameId != -1) {
                                InterestedGame entry = new InterestedGame();
                                entry.title = item.record.gameName;
                                entry.summary = context.getString(R.string.interested_game_no_summary);
                                entry.iconUrl = item.record.logoUrl;
                                entry.gameId = gameId;
                                entry.packageName = item.record.packageName;

                                InterestedGameManager.getInstance().addInterestedGame(entry, false);
                                StatReporter.getInstance().countStat("btn_bookonlinegame`" + pageTag + "`" + gameId + "`");
                                item.expanded = true;
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
