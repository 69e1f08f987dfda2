/*
 * Shows one daily recommended game on the home page as a single downloadable list row. initView
 * inflates the layout, binds the title bar with a "more" link, registers this panel for download
 * and package events on the application message pump, and installs a placeholder adapter.
 * onItemChanged sends a daily-recommend message through MessageCenter; handleMessage stores the
 * reply bundle and bindData turns its JSON into a DownloadItem, a keyed map and a new adapter.
 * Pump events are then passed to DownloadEventDispatcher with the current map and adapter, which
 * bindData always replaces together.
 */
package cn.brivovia.gamemanager.biz.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.CustomListView;
import cn.brivovia.gamemanager.biz.main.common.AdContainerLayout;
import cn.brivovia.gamemanager.biz.main.common.DownloadEventDispatcher;
import cn.brivovia.gamemanager.biz.h.download.DownloadAdapter;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.AdViewUtils;
import cn.brivovia.gamemanager.lib.util.JsonUtil;
import cn.brivovia.gamemanager.model.pojo.AdGameData;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.download.DownloadListHelper;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页-每日推荐
 * 
 */
public class DailyRecommendPanel extends AdContainerLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		cn.brivovia.gamemanager.biz.base.dispatcher.MessageListener, MessageListener {

	/**
	 * Cached in initView and used there to read the title bar strings.
	 */
	private Resources resources;

	/** 下载列表 */
    private CustomListView downloadedList;

	/** 下载列表适配器 */
	private DownloadAdapter adapter;
    /**
     * 下载信息
     */
    private Map downloadItems = new HashMap();

    /**
     * Bundle passed from handleMessage to bindData; bindData clears it after use, so calling
     * bindData again without a new message does nothing.
     */
    private Bundle messageData;
    private View headerView;


    /**
     * initView runs during construction, so pump listeners are registered as soon as the view is
     * inflated.
     */
    public DailyRecommendPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 绑定内容
	 */
	private void initView() {
		// 将XML内容填充到本容器
		layoutInflater.inflate(R.layout.home_page_game_recommend_game_panel, this);

		resources = getResources();

		// 设置标题栏
        headerView = findViewById(R.id.headerLayout);
        // This panel is passed as the click listener, and onClick picks the action by view id.
        AdViewUtils.bindTitleBar(headerView, resources.getString(R.string.recommend_per_day), null,
                resources.getString(R.string.recommend_detail), this);

		// 下载列表
		downloadedList = (CustomListView) findViewById(R.id.lvDownloadedForHomePage);
		// Row clicks only report statistics in onItemClick and do not navigate.
		downloadedList.setOnItemClickListener(this);

		// 监听下载以及安装事件
		MessagePump pump = BrivoViaClientApplication.instance().getMessagePump();
		// Every download and package event registered below arrives in onMessage, which passes it
		// on to DownloadEventDispatcher.
		pump.addListener(MessageType.DOWNLOAD_EVENT_PREPARE, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_PAUSE, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_RESUME, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_CANCEL, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_COMPLETE, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_ERROR, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_PENDING, this);
		pump.addListener(MessageType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
		pump.addListener(MessageType.PACKAGE_INSTALLED, this);
		pump.addListener(MessageType.PACKAGE_UNINSTALLED, this);
		pump.addListener(MessageType.PACKAGE_START_SILENT_INSTALL, this);
        pump.addListener(MessageType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
		pump.addListener(MessageType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        pump.addListener(MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_RETRY, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_QUEUE, this);
		pump.addListener(MessageType.DOWNLOAD_EVENT_STOP, this);

		// 初始化适配器，这时是没有任何数据，在bindData的时候会进行更新
        adapter = new DownloadAdapter(AdViewUtils.createEmptyItems(1), layoutInflater, context);
		// The placeholder adapter holds one empty item until bindData replaces it.
		downloadedList.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The "more" link opens the common tab page with a type parameter of 400, then sends two
		// stat reports.
		case R.id.tvMore:			
			JSONObject params = new JSONObject();
			JsonUtil.put(params, "type", 400);
			BusinessUtil.switchToPageWithTab("common", 0, "/dailyRecommend.html", params);
			StatReporter.getInstance()
					.countStat("btn_getmore`sy_mryj``");
			StatBuilder.reportWithPosition(null, "index", "mryj", null, null, "1");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemChanged(int index) {
		// The message carries this panel as its listener and the daily-recommend type;
		// handleMessage takes the message's data bundle.
		Message message = MessageCenter.getInstance().obtainMessage(this, cn.brivovia.gamemanager.biz.main.MessageType.MESSAGE_DAILY_RECOMEND);
		MessageCenter.getInstance().dispatchMessage(message);
	}

    @Override
    public void onAdsLaidOut() {
    }

    @Override
    public void onDataLoaded(){
        
    }
	@Override
	public void onItemSelected(int index) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The bundle is kept in a field because bindData reads it from there; returning true marks
		// the message as handled.
		messageData = msg.getData();
        bindData();

		return true;
	}

    /**
     * Redraws the rows of the current adapter, which may still be the placeholder.
     */
    @Override
    public void onDataRefresh() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定数据
     */
    public void bindData() {
        // Without a pending bundle, nothing changes.
        if (messageData != null) {
            boolean hideState = true;
            String listJsonStr = messageData.getString("dailyRecommendIconsData");
            Logger.debug("RecommendGamePanel:" + listJsonStr);
            if (!TextUtils.isEmpty(listJsonStr)) {
                // 更新数据，显示内容
                setDataLoadState(2, hideState);

                // The parsed games are also turned into stat data under the "daily" and "sy"
                // labels, which is bound to the list before the row is built.
                final List adGameDataList = AdGameData.parseList(JsonUtil.parse(listJsonStr));
                List adStatDataList = AdGameData.toStatDataList("daily", adGameDataList, "sy");
                if(adStatDataList!=null){
                    this.bindAdList(downloadedList,adStatDataList);
                }
                
                // Only the first game is shown; with three parsed games, the list still gets one
                // row.
                if (adGameDataList != null && adGameDataList.size() > 0) {
                    final AdGameData downloadObj = (AdGameData) adGameDataList.get(0);
                    Logger.debug("RecommendGamePanel->downloadObj:" + downloadObj.gameInfo);
                    // The parsed record starts as a not-yet-downloaded entry with zero bytes and
                    // state -1. Later download and package events reach it through downloadItems.
                    final DownloadRecord record = downloadObj.downloadRecord;
                    record.downloadedSize = 0;
                    record.retryCount = -1;
                    
                    final DownloadItem item = new DownloadItem(
                            record);
                    if(adStatDataList!=null){
                        item.setAdStatData((AdStatData) adStatDataList.get(0));
                    }
                    item.statParams = downloadObj.gameInfo;
                    
                    // An empty or null ad word falls back to the summary.
                    final String adword = downloadObj.statData.adWord;
                    item.title = (adword == null || "".equals(adword)) ? downloadObj.summary : adword;
                    // The map is rebuilt so it holds only this item, keyed by game id combined
                    // with package name; download events look items up in this map.
                    downloadItems = new HashMap();
                    downloadItems.put(BusinessUtil.combineIdAndKey(record.gameId, record.packageName), item);
                    // The map is turned into the adapter's list, and the new adapter replaces the
                    // placeholder in recommend mode with the "index"/"mryj" stat info.
                    final List downloadList = DownloadListHelper.buildDownloadList(downloadItems);
                    adapter = new DownloadAdapter(downloadList, layoutInflater, context);
                    adapter.setMode(DownloadAdapter.MODE_RECOMMEND);
                    adapter.bindStatInfo("index", "mryj", 2);
                    downloadedList.setAdapter(adapter);
                }
            } else {
                // 没有数据，显示空布局
                setDataLoadState(5, hideState);
            }
            // Clearing the bundle consumes it, so the same data is bound only once.
            messageData = null;
        }
    }

	@Override
	public void onMessage(PooledMessage msg) {
		Logger.debug("DownloadManagerPage>>>onReceiveMessage>>>" + msg.type);
        // The dispatcher gets the current map, adapter and list, so events apply to whatever row
        // bindData built last.
        DownloadEventDispatcher.dispatchDownloadEvent(msg, downloadItems, adapter, downloadedList, context);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's record drives three reports: a game_detail ad stat, an ad_click stat,
		// and a position report with the fixed value "2".
		final DownloadItem item = (DownloadItem) (adapter != null ? adapter.getItem(position) : null);
		final DownloadRecord record = item.record;
		if (record != null) {
            AdViewUtils.reportAdStat("game_detail", record.gameId,  record.gameName, "sy", "mryj", item.getAdStatData());
			AdStatData.reportStat(item.getAdStatData(), "ad_click");	
            StatBuilder.reportWithPosition(null, "index", "mryj", String.valueOf(record.gameId), null, "2");
		}
	}

}
