/*
 * Home-page panel that shows a list of expected new games under a title bar with a More link.
 * onItemChanged dispatches a MESSAGE_NEW_GAME_EXPECT message through MessageCenter. handleMessage
 * stores the message's bundle in pendingBundle, and bindData parses its JSON string into
 * AdGameData entries, binds their ad stat data to the list, sets the load state and refreshes the
 * adapter. Clicks on the More link and on list rows navigate to a page or report statistics, and
 * subscribeGame turns one game entry into an InterestedGame record.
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
import cn.brivovia.gamemanager.biz.base.dispatcher.MessageListener;
import cn.brivovia.gamemanager.biz.base.ui.CustomListView;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.main.common.AdContainerLayout;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.AdViewUtils;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.AdGameData;
import cn.brivovia.gamemanager.model.pojo.AdStatData;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * 新游期待
 */
public class NewGameExpectPanel extends AdContainerLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, MessageListener {

	private View headerView;
	private CustomListView listView;
	private NewGameExpectAdapter adapter;
	/**
	 * Set from the view's Resources once the super constructor has returned, so the constructor
	 * body can use it for the title-bar strings.
	 */
	private Resources resources = getResources();

	InterestedGameManager dataManager;
	/**
	 * Raw AdGameData list from the last bind; onItemClick indexes it by the clicked row position,
	 * and it stays null until a bundle with parsable data arrives.
	 */
	List games;
	MessageBox imageLoader;

	/**
	 * Bundle from the last handled message; bindData consumes it and resets it to null, so a
	 * second bindData call without a new message does nothing.
	 */
	private Bundle pendingBundle;

	public NewGameExpectPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutInflater.inflate(R.layout.home_page_new_game_expect_pannel, this);
		listView = (CustomListView) findViewById(R.id.gameListView);
		listView.setOnItemClickListener(this);

		headerView = findViewById(R.id.headerLayout);
		AdViewUtils.bindTitleBar(headerView, resources.getString(R.string.new_game_except), null,
			resources.getString(R.string.more), this);

		adapter = new NewGameExpectAdapter(this);
		listView.setAdapter(adapter);
		dataManager = InterestedGameManager.getInstance();
		imageLoader = new MessageBox(this.context);
	}

	@Override
	public void onAdsLaidOut() {
	}

	@Override
	public void onDataRefresh() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDataLoaded() {
		//不需要实现
	}

	@Override
	public void onItemChanged(int position) {
		// The position argument is ignored: any item change sends the same message.
		Message msg = MessageCenter.getInstance().obtainMessage(this, MessageType.MESSAGE_NEW_GAME_EXPECT);
		MessageCenter.getInstance().dispatchMessage(msg);
	}

	@Override
	public void onItemSelected(int position) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvMore:
			// The target page receives the parameter object {"type": 103}, and the two stat calls
			// that follow record the More click, with the position report using "1" for this
			// button.
			JSONObject parsObj = new JSONObject();
			JsonUtils.put(parsObj, "type", 103);
			BusinessUtil.switchToPageWithTab("common", 0, "/newgame/expectList.html", parsObj);
			StatReporter.getInstance().countStat("btn_getmore`sy_xyqdb``");
			// 更多统计
			StatBuilder.reportWithPosition(null, "index", "xyqdb", null, null, "1");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (games != null && games.size() > 0) {
			AdGameData gameData = (AdGameData) games.get(position);
			AdViewUtils.reportAdStat("game_detail", gameData.gameId, gameData.gameName, "sy", "xyqdb",
				gameData.statData);
			// 统计新游期待点击上报
			AdStatData.reportStat(gameData.statData, "ad_click");
			// List rows are reported at position + 2, after the More button's "1": row 0 becomes
			// "2", row 2 becomes "4".
			StatBuilder.reportWithPosition(null, "index", "xyqdb", gameData.gameId+"", null, position + 2 + "");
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
			// If parsing yields null, games stays null and no ad list is bound, but the load state
			// and the adapter refresh still run.
			String data = b.getString("newGameExpectWordsData");
			Logger.debug(data);
			games = AdGameData.parseList(JsonUtils.parse(data));
			if (games != null)
				bindAdList(listView, AdGameData.toStatDataList("newgame", games, "sy"));
			// An empty or missing string sets load state 5, and any other string sets state 2,
			// even when it did not parse into games.
			if (TextUtils.isEmpty(data))
				setDataLoadState(5, true);
			else
				setDataLoadState(2, true);
			adapter.notifyDataSetChanged();
			pendingBundle = null;
		}
	}

	/**
	 * Copies name, logo, id and package from the ad entry, takes the summary from the fixed
	 * no-summary string, and passes true to addInterestedGame; the return value is always true.
	 */
	boolean subscribeGame(AdGameData gameData) {
		InterestedGame item = new InterestedGame();

		item.title = gameData.gameName;
		item.summary = context.getString(R.string.interested_game_no_summary);
		item.iconUrl = gameData.logoUrl;
		item.gameId = gameData.gameId;
		item.packageName = gameData.packageName;

		dataManager.addInterestedGame(item, true);

		return true;
	}
}
