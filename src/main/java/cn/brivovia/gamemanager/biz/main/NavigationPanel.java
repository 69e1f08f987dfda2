/*
 * Runs a home-page grid of fixed navigation entries: tapping a slot opens a page, and slot 5 can
 * show a new-gift badge. The constructor checks once whether the device IMEI is non-empty; if it
 * is empty, gift features are off and slot 5 becomes a special-topics entry. The gift count is
 * cached under UCGC.gift.newCount; when the cache reads "-1" the count is requested through
 * MessageCenter and comes back in handleMessage. loadNavItems, run from onDataLoaded, creates the
 * adapter that the refresh, click and message paths all call.
 */
package cn.brivovia.gamemanager.biz.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.dispatcher.MessageListener;
import cn.brivovia.gamemanager.biz.main.common.AdContainerLayout;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

import org.json.JSONObject;

public class NavigationPanel extends AdContainerLayout implements AdapterView.OnItemClickListener, MessageListener {

	private boolean giftEnabled = true;

	/**
	 * Last non-negative count given to setGiftCount, which also writes it to the cache.
	 */
	private int giftCount = 0;

	private GridView gridView;
	
	private NavigationAdapter adapter;
	
	/**
	 * Filled by loadNavItems; each index matches a grid position.
	 */
	String[] navNames;
	int[] navIcons;
	

	public NavigationPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		layoutInflater.inflate(R.layout.navigation_bar, this);
		giftEnabled = !"".equals(BusinessUtil.getImei(this.context));
		
		gridView = (GridView) findViewById(R.id.nav_grid);
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onDataLoaded() {
		loadNavItems();
	}

	@Override
	public void onDataRefresh() {
		refreshGiftCount(); 
	}
	
	/*
	 * 加载数据
	 */
	private void refreshGiftCount(){
		if (giftEnabled) {
			String incrString = BrivoViaClientApplication.getCachedString(
					"UCGC.gift.newCount", "-1");
			
			// A missing entry also reads as "-1", so the request is sent, state 1 is set, and the
			// method returns before the adapter is touched.
			if ("-1".equals(incrString)) {
				// 获取增量
				Message msg = MessageCenter.getInstance().obtainMessage(this,
						MessageType.MESSAGE_GET_GIFT_INCR_COUNT);
				MessageCenter.getInstance().dispatchMessage(msg);
				
				setDataLoadState(1, true);
				return;
			} else {
				try {
					// Negative numbers are ignored by setGiftCount, and text that is not a number
					// keeps the previous count.
					setGiftCount(Integer.parseInt(incrString));
				} catch (NumberFormatException e) {
					// keep the previous count
				}
			}

			// The adapter exists only after loadNavItems, so onDataLoaded must run before a cached
			// count is shown.
			adapter.notifyDataSetChanged();
		}
		
		//yeah we have loaded the data now
		setDataLoadState(2, true);
	}
	
	private void loadNavItems(){
		Resources resources = getResources();
		navNames = resources.getStringArray(R.array.nav_names);
		TypedArray ar = resources.obtainTypedArray(R.array.nav_icons);
		int len = ar.length();
		navIcons = new int[len];
		for (int i = 0; i < len; i++) {
			// Any entry that is not a resource becomes -1.
			navIcons[i] = ar.getResourceId(i, -1);
		}
		// without gifts, slot 5 shows the special topics entry
		if (!giftEnabled) {
			// Both arrays must hold at least six entries for this override.
			navIcons[5]=R.drawable.entrance_special_selector;
			navNames[5]=resources.getString(R.string.mygame_menu_special);
		}
		ar.recycle();
		

		adapter = new NavigationAdapter(this);

		gridView.setAdapter(adapter);
	}
	
	
	/**
	 * Only slot 5 with gifts enabled shows a count, capped as text: 7 -> "7", 150 -> "99+". With
	 * gifts off, slot 5's visibility is left as it is; every other slot is hidden.
	 */
	void updateBadge(TextView badgeView, int position) {
		int visible = View.INVISIBLE;
		switch (position) {
		case 5:
			if (giftEnabled) {
				if (giftCount > 0) {
					visible = View.VISIBLE;
				}
				badgeView.setVisibility(visible);
				if (visible == View.VISIBLE) {
					String txt = giftCount > 99 ? "99+" : String.valueOf(giftCount);
					badgeView.setText(txt);
				}
			}
			break;
		default:
			badgeView.setVisibility(visible);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String position_type = null, pageTag = null;
		String command = null;
		// A tabIndex of -1 is passed for slots with no tab.
		int tabIndex = -1;
		switch (position) {
		case 0:
			pageTag = "category";
			position_type = "fl";
			tabIndex = 0;
			break;
		case 1:
			command = "/newgame.html";
			position_type = "xy";
			pageTag = "common";
			break;
		case 2:
			pageTag = "rank";
			position_type = "zr";
			tabIndex = 0;
			break;
		case 3:
			command = "/collection/worth.html";
			position_type = "bw";
			pageTag = "common";
			break;
		case 4:
			pageTag = "netgame";
			position_type = "wy";
			tabIndex = 0;
			break;
		case 5:
			if (giftEnabled) {
				pageTag = "gift";
				position_type = "lbfh";
				// Opening gifts zeroes and caches the count, then broadcasts
				// MESSAGE_GIFT_COUNT_CHANGED.
				setGiftCount(0);
				MessageCenter.getInstance().dispatchMessage(MessageCenter.getInstance().obtainMessage(this,MessageType.MESSAGE_GIFT_COUNT_CHANGED));
			} else {
				position_type = "zt";
				pageTag = "common";
				command = "/album/list.html";
			}
			break;
		case 6:
			position_type = "pj";
			pageTag = "collection_crack";
			break;
		case 7:
			position_type = "lt";
			pageTag = "forum";
			break;
		}
		// Positions above 7 leave pageTag, command and position_type null.
		BusinessUtil.switchToPageWithTab(pageTag, tabIndex, command, null);
		
		// Redraws so the badge reflects the count reset above.
		adapter.notifyDataSetChanged();
		StatBuilder.reportWithPosition((JSONObject) null, "index", position_type, (String) null, (String) null, "1");
	}

	@Override
	public void onItemChanged(int position) {
		refreshGiftCount();		
	}

	@Override
	public void onItemSelected(int position) {
		
	}

	@Override
	public void onAdsLaidOut() {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		// A negative incrCount is ignored by setGiftCount, so giftCount keeps its old value and
		// picks state 5 or 2 from that.
		setGiftCount(data.getInt("incrCount"));
		setDataLoadState(giftCount == 0 ? 5 : 2, false);
		adapter.notifyDataSetChanged();

		return true;
	}
	
	private void setGiftCount(int value){
		// Rejects negatives, so neither the field nor the cache can ever hold a negative count.
		if (value < 0) return;
		
		giftCount = value;
		BrivoViaClientApplication.cacheString("UCGC.gift.newCount",
				String.valueOf(giftCount));
	}
}
