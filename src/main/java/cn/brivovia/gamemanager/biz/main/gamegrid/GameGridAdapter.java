/*
 * Grid adapter for game download cards, built on GameDownloadAdapter. getView binds each
 * DownloadItem's record to a recycled DownloadViewHolder and tags the three buttons with that
 * holder, so the click handlers can find the item by holder.position. Actions are chosen by view
 * id. For the main and install buttons they are also chosen by comparing the button's current
 * label with the inherited label strings, so the labels set during rendering decide whether a
 * download, launch, follow or install runs. Each action also reports statistics tagged with the
 * page tag.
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
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.h.download.DownloadStateRenderer;
import cn.brivovia.gamemanager.biz.h.download.DownloadViewHolder;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.AdViewUtils;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.module.cache.ImageLoader;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.download.GameDownloadHelper;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GameGridAdapter extends GameDownloadAdapter implements View.OnClickListener{
	/**
	 * Application instance, used here to reach the message pump for launches.
	 */
	private BrivoViaClientApplication app5;
	private LayoutInflater inflater;
	private List items;
	/**
	 * Page tag added to every stat string; setPageTag stores "" in place of null or empty.
	 */
	private String pageTag2;
	private Context context;
	private Resources resources2;
	
	public GameGridAdapter(List items, LayoutInflater inflater, Context context) {
		super(items, inflater, context);
		this.items = items;
		this.inflater = inflater;
		this.context = context;
		app5 = BrivoViaClientApplication.instance();
        resources2 = context.getResources();
	}

	@Override
	public void setPageTag(String pageTag){
		this.pageTag2 = pageTag;
		if(TextUtils.isEmpty(pageTag2)){
			pageTag2 = "";
		}
	}
	
	@Override
    public int getCount() {
        // Drops an odd trailing item so the grid shows full pairs: 7 items give 6, and null gives
        // 0.
        return items != null ? items.size() - items.size() % 2: 0;
    }
	
	@Override
    public List getItems() {
        return items;
    }

	@Override
    public Object getItem(int position) {
        // Positions past the end give null, which the click handlers treat as no item.
        return position < items.size() ? items.get(position) : null;
    }

	@Override
    public View getView(int position, View convertView, final ViewGroup parent) {
		DownloadViewHolder holder;
        // The layout is chosen only when a view is first inflated; a recycled view keeps the
        // variant it was made with.
        if (convertView == null) {
            holder = new DownloadViewHolder();
            View downloadView;
            if (isStorageReady()) {
                downloadView = inflater.inflate(R.layout.home_page_game_grid_open_test_items, null);
            } else {
                downloadView = inflater.inflate(R.layout.home_page_game_grid_open_test_no_imei_items, null);
            }
            holder.contentView = downloadView;
            holder.iconContainer = downloadView.findViewById(R.id.itemRl);
            holder.titleText = (TextView) downloadView.findViewById(R.id.tvAppName);
            holder.speedText = (TextView) downloadView.findViewById(R.id.tvGameType);
            holder.iconImage = (RecyclingImageView) downloadView.findViewById(R.id.ivAppIcon);
            holder.infoContainer = (View) downloadView.findViewById(R.id.ivGiftIcon);
            holder.progressBar = (ProgressBar) downloadView.findViewById(R.id.pbDownloadProgress);
            holder.descriptionText = (TextView) downloadView.findViewById(R.id.tvEventTime);
            holder.primaryButton = (ListViewItemButton) downloadView.findViewById(R.id.btnItemButton);
            // The buttons share this adapter as listener and later get the holder as tag, which is
            // how a click finds its item.
            holder.primaryButton.setOnClickListener(this);
            holder.secondaryButton = (ListViewItemButton) downloadView.findViewById(R.id.btnItemButtonInstall);
            holder.secondaryButton.setOnClickListener(this);
            holder.tertiaryButton = (ListViewItemButton) downloadView.findViewById(R.id.btnItemButtonActivation);
            holder.tertiaryButton.setOnClickListener(this);
            convertView = downloadView;
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        
        DownloadItem item = (DownloadItem) items.get(position);
        DownloadRecord record = item.record;
        if (record != null) {
        	holder.titleText.setText(record.gameName);
        	// The string in item.iconUrl is reformatted from the yyyy-MM-dd HH:mm:ss pattern to
        	// MM-dd HH:mm for the description line.
        	String sdate =  item.iconUrl;

        	String descString = AdViewUtils.reformatDate(sdate,
                        "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
                Logger.debug("pppp>>>" + descString);
        	
        	holder.descriptionText.setText(descString);
        	
        	// infoLine is built once per item from the category, a bar and the formatted file
        	// size, and kept for later binds.
        	if (TextUtils.isEmpty(item.infoLine)) {
        	    item.infoLine = record.category + " | " + JsonUtils.formatFileSize(record.fileSize);
        	}
        	
	    	holder.speedText.setText(item.subtitle);
	    	
	        // A launchable game hides progress and shows only the install button, relabelled with
	        // the open text, which onClick treats as a launch.
	        if (item.launchable) {
	            holder.speedText.setVisibility(View.VISIBLE);
	            holder.progressBar.setVisibility(View.GONE);
	            
	            holder.secondaryButton.setVisibility(View.VISIBLE);
	            holder.primaryButton.setVisibility(View.GONE);
	            holder.secondaryButton.setText(context.getResources().getText(R.string.open));
	        } else {
	        	// Retry count 6 uses the item's stored progress; otherwise the bar shows the
	        	// JsonUtils.getPercent value cut to an int when the size is known, or 0.
	        	if (record.retryCount == 6) {
	        		holder.progressBar.setProgress(item.progress);
	        	} else if (record.fileSize > 0) {
	                double progress = JsonUtils.getPercent(record.downloadedSize, record.fileSize);
	                holder.progressBar.setProgress((int) progress);
	            } else {
	                holder.progressBar.setProgress(0);
	            }
	            // The grid-mode download-state rendering runs only when updateFollowButton returns
	            // false.
	            boolean showTextHint = AdViewUtils.updateFollowButton(item.index, record.gameType, item.expanded, holder, resources2);
	        	if (!showTextHint) {
	        	    DownloadStateRenderer.getInstance(context).renderState(holder, record, null, 0L, DownloadStateRenderer.MODE_GRID);
	        	}
        	} 

        	ImageLoader.setBackgroundImage((View) holder.iconImage, record.logoUrl, R.drawable.default_icon_9u);
        	
            // The position is stored on every bind so a recycled holder points at its current
            // item.
            holder.position = position;
            
            // The badge container shows only when storage is ready and the item's rank is
            // positive.
            if (isStorageReady() && item.rank > 0) {
            	holder.infoContainer.setVisibility(View.VISIBLE);
            } else {
            	holder.infoContainer.setVisibility(View.GONE);
            }
            
            boolean selected = item.selected;
            // The gift button is enabled only for selected items.
            holder.tertiaryButton.setEnabled(selected);
	        holder.primaryButton.setTag(holder);
	        holder.secondaryButton.setTag(holder);
	        holder.tertiaryButton.setTag(holder);
            
            holder.iconContainer.setVisibility(View.VISIBLE);
        } else {
            // Without a record the icon area is hidden but keeps its space, and the buttons keep
            // any tags from an earlier bind.
            holder.iconContainer.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
	
	@Override
    public void onClick(final View v) {
	    int viewId = v.getId();
	    // All three buttons carry the holder as tag; a null holder makes each branch do nothing.
	    DownloadViewHolder holder = (DownloadViewHolder) v.getTag();
        DownloadItem item = null;
        switch(viewId) {
            case R.id.btnItemButton: {
                handleItemButton(holder, v);
                break;
            }
            case R.id.btnItemButtonInstall: {
                if (holder != null) {
                    item = (DownloadItem) this.getItem(holder.position);
                    if (item != null) {
                        String actionName = ((ListViewItemButton) v).getText().toString();
                    	// A label equal to openText means launch: the package is started through
                    	// the message pump with arg 3, an open stat with the game id and a
                    	// yyyyMMddHHmmss timestamp is counted, and break skips the install path.
                    	if(actionName.equals(openText)){
                    		int gid = item.record.gameId;
                    		app5.getMessagePump().sendMessageArg1(MessageType.LAUNCH_APP, item.record.packageName,
                    				 3);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            Date cur = new Date(System.currentTimeMillis());//获取当前时间  
                            StatReporter.getInstance().countStat(
                                                    "btn_open`" + pageTag2
                                                            + "`" + gid + "`" + sdf.format(cur));
                            break;
                    	}
                    	
                    	String idStr = null;
                        if (item.record != null && item.record.gameId != 0) {
                            idStr = item.record.gameId + "";
                        }
                        JSONObject adStatData = null;
                        // The reported position is the adapter position plus the inherited
                        // statPosition offset.
                        StatBuilder.reportWithPosition(adStatData, gameName, pageSource, idStr, null, 
                                String.valueOf(holder.position + statPosition));
                        DownloadRecord record =  item.record;
                        if (record != null) {
                            // Any label other than the open text is handled as an install request
                            // for the record.
                            GameDownloadHelper.notifyInstall(record, pageTag2);
                            StatReporter.getInstance().countStat(
                                    "btn_install`" + pageTag2
                                            + "`" + record.gameId + "`");
                        }
                    }
                }
                break;
            }
            case R.id.btnItemButtonActivation: {
                //open gift page
                
                if (holder != null) {
                    item = (DownloadItem) this.getItem(holder.position);
                    if (item != null) {
                        // A gift click reports the ad click, then the position stat, then opens
                        // the gift list page on tab 0 with the game id and name as JSON.
                        AdStatData adStatData= item.getAdStatData();
                        AdStatData.reportStat(adStatData, "ad_click");
                        
                        String idStr = null;
                        if (item.record != null && item.record.gameId != 0) {
                            idStr = item.record.gameId + "";
                        }
                        StatBuilder.reportWithPosition((JSONObject) null, gameName, pageSource, idStr, null, 
                                String.valueOf(holder.position + statPosition));
                        ((ListViewItemButton) v).getText().toString();
                        DownloadRecord record =  item.record;
                        if (record != null) {
                            JSONObject jSequence = new JSONObject();
                            JsonUtils.put(jSequence, "gameId", record.gameId);
                            JsonUtils.put(jSequence, "gameName", (Object) record.gameName);
                            BusinessUtil.switchToPageWithTab("game_article",
                                    0, "/gift/list.html", jSequence);
                            StatReporter.getInstance().countStat(
                                                    "btn_gamegiftlist`" + pageTag2 + ""
                                                            + "`" + record.gameId + "`");
                        }
                    }
                }
                
                break;
            }
        }

	}
	
	/**
	 * Handles the main button: nothing runs unless the holder, the item at its position and its
	 * record all exist, and the position stat is sent before the label is checked.
	 */
	private void handleItemButton(DownloadViewHolder holder, View v){
		if (holder != null) {
            DownloadItem item = (DownloadItem) this.getItem(holder.position);
            if (item != null) {
                DownloadRecord record =  item.record;
                
                AdStatData adStatData =  item.getAdStatData();
                if (record != null) {
                    String idStr = null;
                    if (record.gameId != 0) {
                        idStr = record.gameId + "";
                    }
                    StatBuilder.reportWithPosition((JSONObject) null, gameName, pageSource, idStr, null, 
                            String.valueOf(holder.position + statPosition));
                    
                    String actionName = ((ListViewItemButton) v).getText().toString();
                    // The label set by rendering picks the action; a label matching none of the
                    // texts does nothing beyond the position stat.
                    if (actionName.equals(pauseText)) {
                        DownloadTasks.pauseTask(record.gameId, record.packageName, true);
                    } else if (actionName.equals(resumeText)) {
                        GameDownloadHelper.resumeDownload(record);
                    } else if (actionName.equals(retryText)) {
                        // With retryCount 3, notifyInstall runs only for progress 400 or 401.
                        // Every other retry calls resumeDownload first. resumeTask runs in all
                        // cases.
                        if (record.retryCount == 3) {
                            if (record.progress == 400) {
                                GameDownloadHelper.notifyInstall(record, pageTag2);
                            } else if (record.progress == 401){
                                GameDownloadHelper.notifyInstall(record, pageTag2);
                            }
                        } else {
                            GameDownloadHelper.resumeDownload(record);
                        }
                        DownloadTasks.resumeTask(record.gameId, record.packageName);
                    } else if (actionName.equals(downloadText)) {
                        //下载统计
                        JSONObject DownloadStatData = StatBuilder.buildStat(
                                "btn_down", pageTag2, 
                                    record.gameId + "", "");
                        // The ad stat is built, and an ad click reported, only when the item has
                        // ad data; otherwise null fills its slot in the array.
                        JSONObject adData = null;
                        if (adStatData != null) {
                            adData = StatBuilder.buildStat6(
                                    "ad_down",
                                    "sy",
                                    record.gameId + "" , null,
                                    String.valueOf(adStatData.admId),
                                    String.valueOf(adStatData.adpId));
                            AdStatData.reportStat(adStatData, "ad_click");
                        } 
                        Object jsonArray = StatBuilder.toJsonArray(
                                new Object[]{DownloadStatData,
                                adData});
                        // The combined stats are attached to the item's start parameters before
                        // the task starts with flag true.
                        StatBuilder.setStatInfo(item.statParams, jsonArray);
                                
                        DownloadTasks.startTaskWithFlag(item.statParams, true);
                    } else if (actionName.equals(followText)) {
                        int gameId = item.record.gameId;
                        // A game id of -1 is not followed; otherwise an entry built from the
                        // record, with the no-summary text, is added with flag false.
                        if (gameId != -1) {
                            InterestedGame game = new InterestedGame();
                            game.title = item.record.gameName;
                            game.summary = context.getString(R.string.interested_game_no_summary);
                            game.iconUrl = item.record.logoUrl;
                            game.gameId = gameId;
                            game.packageName = item.record.packageName;
                            InterestedGameManager.getInstance().addInterestedGame(game, false);
                            
                            StatReporter.getInstance().countStat("btn_bookonlinegame`" + pageTag2 + "`" + gameId + "`");
                            
                            // Marking the item expanded and refreshing makes getView pass the new
                            // state to updateFollowButton.
                            item.expanded = true;
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }
	}
}
