/*
 * Runs a home-page panel that shows one large promotional picture above a grid of downloadable
 * games and keeps the grid cells in step with download and install events. The constructor
 * inflates the layout, subscribes to download, package and follow events on the application
 * MessagePump, and fills the grid with four empty placeholders. onItemChanged asks MessageCenter
 * for MESSAGE_HOT_GAME data; handleMessage stores the reply Bundle and bindData parses it,
 * rebuilds itemMap and swaps in a new adapter. Later pump events go to DownloadEventDispatcher
 * together with itemMap, the current adapter and the grid.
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
import cn.brivovia.gamemanager.biz.main.common.AdContainerLayout;
import cn.brivovia.gamemanager.biz.main.common.DownloadEventDispatcher;
import cn.brivovia.gamemanager.biz.main.gamegrid.GameDownloadAdapter;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.AdViewUtils;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.AdGameData;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.AdStatItem;
import cn.brivovia.gamemanager.module.cache.ImageLoader;
import cn.brivovia.gamemanager.module.download.GameDownloadHelper;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotGamePanel extends AdContainerLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		cn.brivovia.gamemanager.biz.base.dispatcher.MessageListener, cn.brivovia.gamemanager.module.message.MessageListener {

	/**
	 * Parsed games from the last bindData; bindData and onItemClick both index it by grid
	 * position, so its order must match the adapter's items.
	 */
	private List gameList;

	private Resources resources;

	/**
	 * First entry of the parsed picture list; read by bindPic and by the picture click branch of
	 * onClick.
	 */
	private AdStatItem picItem;

	private GridView gridView;

	private GameDownloadAdapter adapter;

	/**
	 * Height in pixels used with screenWidth as the target size when loading the picture.
	 */
	private int focusHeight;

	/**
	 * Maps BusinessUtil.combineIdAndKey(gameId, packageName) to the DownloadItem shown in the
	 * grid, so download events can find their cell; each successful bind replaces the whole map.
	 */
	private Map itemMap = new HashMap();

	private int screenWidth;
	private View headerLayout, recyclingLayout;
	private RecyclingImageView picView;

	/**
	 * Reply Bundle waiting to be bound; bindData sets it back to null, so a second call without a
	 * new message does nothing.
	 */
	private Bundle pendingData;

	public HotGamePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		layoutInflater.inflate(R.layout.home_page_game_grid_pannel_2, this);

		resources = getResources();
		gridView = (GridView) findViewById(R.id.gameGrid);
		gridView.setOnItemClickListener(this);

		recyclingLayout = findViewById(R.id.recycling_layout);

		focusHeight = getResources().getDimensionPixelSize(R.dimen.game_focus_height);
		
		screenWidth = JsonUtils.getScreenWidth(this.context);
		
		headerLayout = findViewById(R.id.headerLayout);

		AdViewUtils.bindTitleBar(headerLayout, resources.getString(R.string.hot_games), null,
				resources.getString(R.string.more), this);
		
		
		// Every listener is registered on the shared pump with this panel, and all of them land in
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


		// Four placeholder items keep the grid laid out until bindData has real data.
		adapter = new GameDownloadAdapter(AdViewUtils.createEmptyItems(4), layoutInflater, this.context);

		gridView.setAdapter(adapter);
	}
	
	@Override
	public void onDataLoaded() {
		
	}

	@Override
	public void onItemChanged(int position) {
		// Names this panel in the request so the reply can reach handleMessage.
		Message message = MessageCenter.getInstance().obtainMessage(this, cn.brivovia.gamemanager.biz.main.MessageType.MESSAGE_HOT_GAME);
		MessageCenter.getInstance().dispatchMessage(message);
	}

	@Override
	public void onAdsLaidOut() {
		// Drops the picture click listener and the view reference; bindPic sets both again if it
		// runs later.
		if (picView != null) {
			picView.setOnClickListener(null);
			picView = null;
		} 
		// After this, MESSAGE_HOT_GAME replies no longer reach this panel through MessageCenter.
		MessageCenter.getInstance().removeListener(cn.brivovia.gamemanager.biz.main.MessageType.MESSAGE_HOT_GAME, this);
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Stores the payload first because bindData reads it only from pendingData.
		pendingData = msg.getData();
		bindData();

		return true;
	}

	public void bindData() {
		if (pendingData != null) {
			Bundle data = pendingData;

			String picData = data.getString("hotGamePicsData");

			// Both payload strings are JSON; parse results may be null, and each later use checks
			// for that.
			List picList = AdStatItem.parseList(JsonUtils.parseJson(picData));

			String iconsData = data.getString("hotGameIconsData");

			gameList = AdGameData.parseList(JsonUtils.parseJson(iconsData));

			// Only the first picture is used; its stat data is bound to the recycling layout
			// before the image loads.
			if (picList != null && picList.size() > 0) { // 大图的tag
				picItem = (AdStatItem) picList.get(0);
				bindAdData(recyclingLayout, AdStatItem.toStatData("hotgame_focus", picItem, "sy"));
				bindPic();
			}

			// The first game also drives the file-size text in the header.
			if (gameList != null) {
				bindAdList(gridView,AdGameData.toStatDataList("hotgame_list", gameList, "sy"));
				if (gameList.size() > 0) {
					AdViewUtils.bindFileSizeText(context, headerLayout, (AdGameData) gameList.get(0));
				}
			}
			// State 5 is set only when both strings are empty; if either has content the grid is
			// rebuilt, even if only the picture came back.
			if(TextUtils.isEmpty(picData) && TextUtils.isEmpty(iconsData)){
				setDataLoadState(5, true);
			}else{
				setDataLoadState(2, true);
				// Converts the parsed games into download items for the grid; when none come back,
				// the placeholder adapter and the previous itemMap stay in place.
				List items = GameDownloadHelper.refreshDownloadList(AdGameData.toGameItems(gameList));
				int len = items == null ? 0 : items.size();
				if (len > 0) {
					itemMap = new HashMap();
					for (int i = 0; i < len; i++) {
						DownloadItem item = (DownloadItem) items.get(i);
						if (item != null) {
							// Item i takes the stat data of game i, which requires items to have
							// the same order and length as gameList.
							item.setAdStatData(gameList != null ? ((AdGameData) gameList.get(i)).statData : null);
							// A retryCount of 0 becomes -1 before the item is mapped, e.g. 0 -> -1
							// while 2 stays 2.
							if (item.record.retryCount == 0) {
								item.record.retryCount = -1;
							}
							itemMap.put(BusinessUtil.combineIdAndKey(item.record.gameId, item.record.packageName), item);
						}
					}
					// onMessage reads the adapter field, so later download events go to this new
					// adapter.
					adapter = new GameDownloadAdapter(items, layoutInflater, context);
					adapter.setPageTag("sy_rmyx");
					adapter.bindStatInfo("index", "rmyx", 3);
					gridView.setAdapter(adapter);
				}
			}

			pendingData = null;
		}

	}

	/**
	 * Does nothing until bindData has set picItem; the image is requested at screen width by
	 * focusHeight with bg_lg_s as the placeholder.
	 */
	private void bindPic() {
		if (picItem != null) {
			picView = (RecyclingImageView) findViewById(R.id.pic);
			picView.setOnClickListener(this);
			ImageLoader.setImage(picView, picItem.imageUrl, screenWidth, focusHeight, 0.0F, R.drawable.bg_lg_s);
		}

	}

	@Override
	public void onItemSelected(int position) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tvMore:
			// "More" opens the rank page on tab 0 and reports position 1.
			BusinessUtil.switchToPageWithTab("rank", 0, null, null);

			StatReporter.getInstance().countStat("btn_getmore`sy_rmyx``");
			
			StatBuilder.reportWithPosition((JSONObject) null, "index", "rmyx", (String) null, (String) null, "1");
			break;
		case R.id.pic:
			// Navigates only when a target URL exists; the stat URL is built from picItem.url with
			// the same "sy"/"rmyx" tags.
			if (picItem != null && picItem.url != null) {
				BusinessUtil.switchToPage((String) null, (JSONObject) null, StatBuilder.buildStatUrl(picItem.url, "sy", "rmyx", picItem.statData));
				AdStatData.reportStat(picItem.statData, "ad_click");
			}
			// Position 2 is reported even without a URL, and a statCode of 0 is sent as null.
			StatBuilder.reportWithPosition((JSONObject) null, "index", "rmyx", (picItem != null&&picItem.statCode!=0) ? picItem.statCode + "" : null, (String) null, "2");

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Grid position indexes gameList directly; the reported position adds 3, so the first cell
		// reports 3, after "More" (1) and the picture (2).
		if (gameList != null && gameList.size() > 0) {

			AdGameData gameData = (AdGameData) gameList.get(position);
			AdViewUtils.reportAdStat("game_detail", gameData.gameId, gameData.gameName, "sy", "rmyx", gameData.statData);

			AdStatData.reportStat(gameData.statData, "ad_click");

			StatBuilder.reportWithPosition((JSONObject) null, "index", "rmyx", gameData.gameId + "", (String) null, String.valueOf(3 + position));
		}
	}

	@Override
	public void onMessage(PooledMessage msg) {
		Logger.debug("HotGamePanel>>>onReceiveMessage>>>" + msg.type);
		// itemMap, adapter and grid are passed as they are now, so events that arrive before the
		// first bind see the placeholder adapter.
		DownloadEventDispatcher.dispatchDownloadEvent(msg, itemMap, adapter, gridView, context);
	}

	@Override
	public void onDataRefresh() {
		// Reloads the picture and redraws cells from the data already held, without requesting new
		// data.
		bindPic();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
