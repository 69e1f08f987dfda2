/*
 * Browser page that shows search results for the URL passed to onShow. The title reads "搜索:"
 * followed by the URL's keyword parameter, or its pkgName when there is no keyword. Tapping the
 * title resets scrolling, and the search button pops this page and opens a new search input page.
 */
package cn.brivovia.gamemanager.biz.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.webview.BrowserWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchWebPage extends BrowserWebPage implements View.OnClickListener {
	public SearchWebPage(Context context) {
		super(context, R.layout.main_search_view);
		TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		title.setText(R.string.main_page_search);

		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);

		View searchBtn = findViewById2(R.id.btnSearch);
		searchBtn.setOnClickListener(this);
		searchBtn.setVisibility(View.VISIBLE);
		
		webView.setWebViewClient(new SearchWebViewClient(this));
	}

	@Override
	public void onShow(Object params) {
		// A null parameter leaves the current content and title as they are.
		if (params == null) {
			return;
		}

		String url = (String) params;

		TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		JSONObject jsonObj = BusinessUtil.parseUrlParams(url);
		// Without either parameter, or when parsing fails, the title is "搜索:" alone.
		String titleText = "";
		try {
			if (jsonObj != null) {
				if(jsonObj.has("keyword")) {
					titleText = jsonObj.getString("keyword");
				} else if(jsonObj.has("pkgName")) {
					titleText = jsonObj.getString("pkgName");
				}
			}
		} catch (JSONException e) {
		}
		title.setText("搜索:" + titleText);
		title.setOnClickListener(this);

		// Back history is cleared first, so going back cannot reach pages of an earlier search.
		webView.clearHistory();
		webView.openUrl(url);
	}

	@Override
	public void onHide() {
		// Loading about:blank stops the hidden page from keeping the results loaded.
		webView.openUrl("about:blank");
	}

	@Override
	public void onReshow(Object params) {
		// 重复显示
		onShow(params);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
			break;
		case R.id.tvHeaderBarTitle:
			resetScroll();
			break;
			
		case R.id.btnSearch:
			eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
			PageNavigator.openSearchPage();
			StatReporter.getInstance().countStat("btn_newsearch`lby``");
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
