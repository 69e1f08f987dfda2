/*
 * Runs a home-page panel that ranks online games in a three-column grid with the picture slot
 * hidden, keeping each cell's download state in step with pump events. It uses the same request
 * and bind cycle as HotGamePanel. onItemChanged asks MessageCenter for MESSAGE_NET_GAME_RANK;
 * handleMessage stores the reply Bundle; bindData parses netGameRankIconsData, builds
 * DownloadItems keyed in itemMap and installs a rank-mode adapter. Download and package events
 * from MessagePump go to DownloadEventDispatcher together with itemMap, the current adapter and
 * the grid.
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
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.download.GameDownloadHelper;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetGameRankPanel extends AdContainerLayout implements View.OnClickListener, AdapterView.OnItemClickListener, cn.brivovia.gamemanager.biz.base.dispatcher.MessageListener,
		cn.brivovia.gamemanager.module.message.MessageListener {

	/**
	 * Parsed games from the last bindData; bindData and onItemClick both index it by grid
	 * position.
	 */
	private List gameList;

	private Resources resources;

	private GridView gridView;

	private GameDownloadAdapter adapter;
	/**
	 * Maps BusinessUtil.combineIdAndKey(gameId, packageName) to each grid item so
	 * DownloadEventDispatcher can find the cell for an event.
	 */
	private Map itemMap = new HashMap();

	private View headerLayout;

	/**
	 * Reply Bundle waiting to be bound; bindData clears it after use.
	 */
	private Bundle pendingData;

	public NetGameRankPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		layoutInflater.inflate(R.layout.home_page_game_grid_pannel, this);

		resources = getResources();
		gridView = (GridView) findViewById(R.id.gameGrid);
		gridView.setOnItemClickListener(this);

		// The shared grid layout has a picture slot, which this panel hides.
		findViewById(R.id.pic).setVisibility(View.GONE);

		headerLayout = findViewById(R.id.headerLayout);

		AdViewUtils.bindTitleBar(headerLayout, resources.getString(R.string.online_games_rank), null,
				resources.getString(R.string.more), this);

		MessagePump pump = BrivoViaClientApplication.instance().getMessagePump();

		// Every registered event is delivered to onMessage.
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

		gridView.setNumColumns(3);

		gridView.setBackgroundColor(resources.getColor(R.color.home_page_inner_panel));

		// Six placeholders in rank mode 1 hold the layout until bindData runs.
		adapter = new GameDownloadAdapter(AdViewUtils.createEmptyItems(6), layoutInflater, this.context);
		adapter.setRankMode(1);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onItemChanged(int i) {
		// Names this panel so the reply reaches handleMessage.
		Message msg = MessageCenter.getInstance().obtainMessage(this, cn.brivovia.gamemanager.biz.main.MessageType.MESSAGE_NET_GAME_RANK);
		MessageCenter.getInstance().dispatchMessage(msg);
	}

	@Override
	public void onDataLoaded() {
		
	}

	@Override
	public void onAdsLaidOut() {

	}

	@Override
	public void onItemSelected(int position) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		String gameId = null;
		if (gameList != null && gameList.size() > 0) {

			// Record data comes from the adapter's item, while the click stat comes from gameList
			// at the same position.
			DownloadItem item = (DownloadItem) adapter.getItem(position);

			DownloadRecord record = item.record;
			if (record != null) {
				// A gameId of 0 is sent as null.
				gameId = record.gameId == 0 ? null : record.gameId + "";
				AdViewUtils.reportAdStat("game_detail", record.gameId, record.gameName, "sy", "wyph", item.getAdStatData());
			}
			AdStatData.reportStat(((AdGameData) gameList.get(position)).statData, "ad_click");
		}

		// Runs even when gameList is empty; the position adds 2, so the first cell reports 2,
		// after "More" (1).
		StatBuilder.reportWithPosition((JSONObject) null, "index", "wyph", gameId, (String) null, String.valueOf(2 + position));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvMore:
			// Opens the rank page on tab 1, where HotGamePanel uses tab 0.
			BusinessUtil.switchToPageWithTab("rank", 1, null, null);
			StatReporter.getInstance().countStat("btn_getmore`sy_wyph``");
			
			StatBuilder.reportWithPosition((JSONObject) null, "index", "wyph", (String) null, (String) null, "1");
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		pendingData = msg.getData();
		bindData();
		return true;
	}

	public void bindData() {
		if (pendingData != null) {
			Bundle data = pendingData;
			String iconsData = data.getString("netGameRankIconsData");

			// Only the icons string is read; the parse result may be null, which the next check
			// covers.
			gameList = AdGameData.parseList(JsonUtils.parseJson(iconsData));

			if (gameList != null) {
				bindAdList(gridView,AdGameData.toStatDataList("netgame", gameList, "sy"));
				if (gameList.size() > 0) {
					AdViewUtils.bindFileSizeText(context, headerLayout, (AdGameData) gameList.get(0));
				}

			}

			// An empty string sets state 5 and leaves the grid as it is; any other content sets
			// state 2.
			if(TextUtils.isEmpty(iconsData)){
				setDataLoadState(5, true);
			}else{
				setDataLoadState(2, true);
				List items = GameDownloadHelper.refreshDownloadList(AdGameData.toGameItems(gameList));
				int len = items == null ? 0 : items.size();
				if (len > 0) {
					itemMap = new HashMap();
					for (int i = 0; i < len; i++) {
						DownloadItem item = (DownloadItem) items.get(i);
						// Every item is used without a null check, so refreshDownloadList must
						// return non-null items in gameList order here.
						item.setAdStatData(gameList != null ? ((AdGameData) gameList.get(i)).statData : null);
						// A retryCount of 0 becomes -1; other values are kept.
						if (item.record.retryCount == 0) {
							item.record.retryCount = -1;
						}
						itemMap.put(BusinessUtil.combineIdAndKey(item.record.gameId, item.record.packageName), item);
					}
					// The new adapter keeps rank mode 1 and becomes the one onMessage passes to
					// the dispatcher.
					adapter = new GameDownloadAdapter(items, layoutInflater, context);
					adapter.setRankMode(1);
					adapter.setPageTag("sy_wyph");
					adapter.bindStatInfo("index", "wyph", 2);
					gridView.setAdapter(adapter);
				}
			}

			// Clearing the payload makes repeated bindData calls do nothing.
			pendingData = null;
		}
	}

	@Override
	public void onMessage(PooledMessage msg) {
		Logger.debug("HotGamePanel>>>onReceiveMessage>>>" + msg.type);
		DownloadEventDispatcher.dispatchDownloadEvent(msg, itemMap, adapter, gridView, context);
	}

	@Override
	public void onDataRefresh() {
		// Redraws cells from the data already held; no new request is sent.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
