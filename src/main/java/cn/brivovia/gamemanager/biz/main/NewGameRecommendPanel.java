/*
 * Home-page panel for recommended new games, made of a focus picture over a grid of game cells
 * that show download state. Its data arrives as two JSON strings in a message bundle:
 * handleMessage stores the bundle, and bindData turns the first focus item into the picture and
 * the icon games into download items. Those items are kept in downloadMap and shown through a
 * GameDownloadAdapter. The constructor registers the panel on the application's MessagePump for
 * download and package events, and onMessage forwards each event with the map, adapter and grid to
 * DownloadEventDispatcher. Clicks on the picture, the More link and grid cells navigate to a page
 * or report statistics.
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
import android.widget.GridView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.main.common.AdContainerLayout;
import cn.brivovia.gamemanager.biz.main.common.DownloadEventDispatcher;
import cn.brivovia.gamemanager.biz.main.gamegrid.GameDownloadAdapter;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.AdViewUtils;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.AdGameData;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.AdStatItem;
import cn.brivovia.gamemanager.module.cache.ImageLoader;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.download.GameDownloadHelper;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新游推荐
 */
public class NewGameRecommendPanel extends AdContainerLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, MessageListener, cn.brivovia.gamemanager.biz.base.dispatcher.MessageListener {

	private View headerView;
	private View recyclingLayout;
	private AdStatItem focusData;
	private List iconList;
	private RecyclingImageView picView;
	/**
	 * focusHeight comes from the game_focus_height dimension and itemWidth from the screen width,
	 * and together they size the focus image request.
	 */
	private int focusHeight, itemWidth;

	private Resources resources = getResources();

	/**
	 * Consumed and reset to null by bindData, so a repeated bindData without a new message is a
	 * no-op.
	 */
	private Bundle pendingBundle;

	/**
	 * Download items keyed by BusinessUtil.combineIdAndKey(gameId, packageName); bindData rebuilds
	 * it, and onMessage passes the current map to DownloadEventDispatcher.
	 */
	private Map downloadMap = new HashMap();
	private GridView gridView;
	private GameDownloadAdapter gridAdapter;

	public NewGameRecommendPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		layoutInflater.inflate(R.layout.home_page_game_grid_pannel_2, this);
		gridView = (GridView) findViewById(R.id.gameGrid);
		gridView.setOnItemClickListener(this);
		recyclingLayout = findViewById(R.id.recycling_layout);
		focusHeight = (int) getResources().getDimensionPixelSize(R.dimen.game_focus_height);
		itemWidth = JsonUtils.getScreenWidth(this.context);

		headerView = findViewById(R.id.headerLayout);
		AdViewUtils.bindTitleBar(headerView, resources.getString(R.string.new_games), null,
			resources.getString(R.string.more), this);

		// Each registration routes that download, package or follow-state message type to
		// onMessage.
		MessagePump pump = BrivoViaClientApplication.instance().getMessagePump();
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
		pump.addListener(MessageType.FOLLOW_STATE_CHANGE, this);

		// The grid starts with an adapter over createEmptyItems(4) so it has items before data
		// arrives; bindData swaps in a new adapter once real download items exist.
		gridAdapter = new GameDownloadAdapter(AdViewUtils.createEmptyItems(4), layoutInflater, this.context);
		gridView.setAdapter(gridAdapter);
	}

	@Override
	public void onAdsLaidOut() {
		// Drops the focus picture's click listener and reference and removes this panel's
		// MESSAGE_NEW_GAME_RECOMMEND listener from MessageCenter; bindFocusPic looks the view up
		// again on a later refresh.
		if (picView != null) {
			picView.setOnClickListener(null);
			picView = null;
		}

		MessageCenter.getInstance().removeListener(cn.brivovia.gamemanager.biz.main.MessageType.MESSAGE_NEW_GAME_RECOMMEND, this);
	}

	@Override
	public void onDataRefresh() {
		bindFocusPic();
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDataLoaded() {
		//不需要实现
	}

	@Override
	public void onItemChanged(int position) {
		Message msg = MessageCenter.getInstance().obtainMessage(this, cn.brivovia.gamemanager.biz.main.MessageType.MESSAGE_NEW_GAME_RECOMMEND);
		MessageCenter.getInstance().dispatchMessage(msg);
	}

	@Override
	public void onItemSelected(int position) {
		
	}

	
	private void bindFocusPic() {
		if (focusData != null) {
			// The view is looked up on every call because onAdsLaidOut clears picView; the image
			// is requested at screen width by focusHeight with bg_lg_s as the fallback drawable.
			picView = (RecyclingImageView) findViewById(R.id.pic);
			picView.setOnClickListener(this);
			ImageLoader.setImage(picView, focusData.imageUrl, itemWidth, focusHeight, 0.0F, R.drawable.bg_lg_s);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		pendingBundle = msg.getData();
		bindData();
		return true;
	}

	public void bindData() {
		if (pendingBundle != null) {
			Bundle b = pendingBundle;
			String data = b.getString("newGameRecommendPicsData");
			List focusDataList = AdStatItem.parseList(JsonUtils.parse(data));
			// Only the first parsed focus item is shown and bound for ad stats; an empty or
			// unparsable pics string leaves any earlier focusData in place.
			if (focusDataList != null && focusDataList.size() > 0) {
				focusData = (AdStatItem) focusDataList.get(0);
				bindAdData(recyclingLayout, AdStatItem.toStatData("newgameRecommend_focus", focusData, "sy"));
				bindFocusPic();
			}
			data = b.getString("newGameRecommendIconsData");
			iconList = AdGameData.parseList(JsonUtils.parse(data));
			if (iconList != null) {
				bindAdList(gridView, AdGameData.toStatDataList("newgameRecommend_list", iconList, "sy"));

				// The header's file-size text comes from the first icon game.
				if (iconList.size() > 0)
					AdViewUtils.bindFileSizeText(context, headerView, (AdGameData) iconList.get(0));
			}
			// data is reloaded with the pics string here, so state 5 is chosen only when both the
			// pics and the icons strings are empty; for example, empty pics with icons present
			// gives state 2.
			if (TextUtils.isEmpty(data = b.getString("newGameRecommendPicsData"))
				&& TextUtils.isEmpty(b.getString("newGameRecommendIconsData")))
				setDataLoadState(5, true);
			else {
				setDataLoadState(2, true);
				List list = GameDownloadHelper.refreshDownloadList(AdGameData.toGameItems(iconList));
				// A null result counts as size 0, which keeps the previous adapter and downloadMap
				// unchanged.
				int size = list == null ? 0 : list.size();
				if (size > 0) {
					downloadMap = new HashMap();
					for (int i = 0; i < size; i++) {
						DownloadItem download = (DownloadItem) list.get(i);
						// The i-th download item gets the stat data of the i-th parsed icon game,
						// pairing by index with the list passed to refreshDownloadList.
						download.setAdStatData(iconList != null ? ((AdGameData) iconList.get(i)).statData : null);
						
						// A retry count of 0 is stored as -1 before the item enters the map.
						if(download.record.retryCount == 0)
							download.record.retryCount = -1;

						downloadMap.put(
							BusinessUtil.combineIdAndKey(download.record.gameId, download.record.packageName),
							download);
					}
					// The new adapter carries page tag "sy_xytj" and click stat info ("index",
					// "xytj", 3) and replaces the previous adapter on the grid.
					gridAdapter = new GameDownloadAdapter(list, layoutInflater, context);
					gridAdapter.setPageTag("sy_xytj");
					// 图标设置点击统计属性
					gridAdapter.bindStatInfo("index", "xytj", 3);
					gridView.setAdapter(gridAdapter);
				}
			}
			pendingBundle = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			// 新游推荐，上报里推荐点击
			if (focusData != null && focusData.url != null) {
				BusinessUtil.switchToPage(null, null,
					StatBuilder.buildStatUrl(focusData.url, "sy", "xytj", focusData.statData));
				// 统计新游推荐点击上报
				AdStatData.reportStat(focusData.statData, "ad_click");
			}
			String id = null;
			// A statCode of 0 is treated as absent, so the report carries a null id.
			if ((focusData != null) && (focusData.statCode != 0)) {
				id = focusData.statCode + "";
			}
			// The focus picture reports position "2" even when focusData is null or has no url and
			// no navigation happened.
			StatBuilder.reportWithPosition(null, "index", "xytj", id, null, "2");
			break;
		case R.id.tvMore:
			BusinessUtil.switchToPageWithTab("common", 0, "/newgame.html", null);
			StatReporter.getInstance().countStat("btn_getmore`sy_xytj``");

			StatBuilder.reportWithPosition(null, "index", "xytj", null, null, "1");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String id2 = null;
		if (iconList != null && iconList.size() > 0) {
			AdGameData gameData = (AdGameData) iconList.get(position);
			AdViewUtils.reportAdStat("game_detail", gameData.gameId, gameData.gameName, "sy", "xytj", gameData.statData);
			// 统计新游推荐列表点击上报
			AdStatData.reportStat(gameData.statData, "ad_click");

			id2 = gameData.gameId + "";

		}

		// Grid cells are reported at position + 3, after the More button's "1" and the focus
		// picture's "2": cell 0 becomes "3", cell 3 becomes "6"; with an empty iconList the report
		// is still sent, with a null id.
		StatBuilder.reportWithPosition(null, "index", "xytj", id2, null, position + 3 + "");

	}

	@Override
	public void onMessage(PooledMessage msg) {
		Logger.debug("DownloadManagerPage>>>onReceiveMessage>>>" + msg.type);
		// Every registered pump message is logged and forwarded with the current downloadMap,
		// gridAdapter and gridView, so events that arrive after a rebind use the newest adapter.
		DownloadEventDispatcher.dispatchDownloadEvent(msg, downloadMap, gridAdapter, gridView, context);
	}

}
