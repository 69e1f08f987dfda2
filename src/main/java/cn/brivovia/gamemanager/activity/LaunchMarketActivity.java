/*
 * Turns a market-style link into a jump inside the game center. handleIntent reads the Uri host:
 * "details" with an id or "search" with a q value; anything else is reopened as a Google Play URL
 * on the forum page. For supported links, loadData sends a detail or search request. The result
 * arrives in onRequestFinished or onRequestError, is parsed into a LaunchInfo and is posted to the
 * handler as message 1. handleResult then chooses a target page from launchInfo.requestCode,
 * sometimes after a background package check. host, dataUri and targetValue are shared by these
 * steps and are overwritten by each new intent.
 */
package cn.brivovia.gamemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.upgrade.UpgradeAppManager;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.GameSummaryInfo;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理应用商店链接，根据url参数跳转到游戏中心的相应页面
 */
public class LaunchMarketActivity extends Activity implements View.OnClickListener, RequestListener {
	
	/**
	 * Receives message 1 carrying a parsed LaunchInfo, and the empty message 2 that openGameDetail
	 * sends when no game id was found.
	 */
	private Handler handler = new LaunchMarketHandler(this);

	private View networkErrorView;
	private View loadingView;
	private Button reloadButton;
	private ImageView errorImage;
	private TextView errorText;
	private BrivoViaClientApplication application;
	/**
	 * Host of the current link; loadData, handleResult and the Google Play fallback all branch on
	 * it, so it must be set before any request is sent.
	 */
	private String host;
	private Uri dataUri;
	/**
	 * The id (details) or q (search) query value; loadData reuses it on reload, and handleResult
	 * reuses it when building search page parameters.
	 */
	private String targetValue;
	/**
	 * Kept so the detail response, which only receives a Bundle, can put the requested package
	 * name into LaunchInfo.
	 */
	private String detailId;
	/**
	 * Kept so the search response can put the keyword into launchInfo.title.
	 */
	private String searchKeyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank_loading_page);

		application = BrivoViaClientApplication.instance();
		// Views are looked up before handleIntent runs because loadData immediately changes
		// loadingView and networkErrorView visibility.
		networkErrorView = findViewById(R.id.llNetWorkUnavailableNotice);
		reloadButton = (Button) findViewById(R.id.btnReload);
		loadingView = findViewById(R.id.loadingView);
		errorImage = (ImageView) networkErrorView.findViewById(R.id.net_err_img);
		errorText = (TextView) networkErrorView.findViewById(R.id.net_err_text);
		reloadButton.setOnClickListener(this);

		Intent intent = getIntent();
		if (null != intent) {
			handleIntent(intent);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new link delivered to this running activity replaces host, dataUri and targetValue and
		// sends a fresh request.
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		// Counted for every intent, including those without a data Uri, before any checks.
		StatReporter.getInstance().countStat("btn_choose9game`yysddy``");
		
		dataUri = intent.getData();
		// Without a data Uri nothing else is done.
		if (null != dataUri) {
			host = dataUri.getHost();
			Logger.debug("LaunchMarketActivityhost:"+host +" , "+dataUri.getQuery());
			boolean isSupported = true;
			String errCode = null;
			if ("details".equals(host)) {
				targetValue = dataUri.getQueryParameter("id");
				loadData();
			} else if ("search".equals(host)) {
				targetValue = dataUri.getQueryParameter("q");
				Logger.debug(targetValue);
				if(null != targetValue) {
					// Search queries that start with "pub:" are not handled here; they take the
					// fallback path with code 6.
					if(!targetValue.startsWith("pub:")) {
						loadData();
					} else {
						errCode = "6";
						isSupported = false;
					}
				} else {
					// A search link without q also falls back, with the default code 9.
					isSupported = false;
				}
			} else {
				isSupported = false;
			}
			
			// Unsupported links open the Google Play URL rebuilt from host and dataUri, then close
			// this activity; for example, host "apps" reports "choose9gameresult`yysddy`9`".
			if(!isSupported) {
				PageNavigator.openPageWithUrl(PageId.PAGE_ID_FORUM, BusinessUtil.buildGooglePlayUrl(host, dataUri));
				finish();
				errCode = (null == errCode) ? "9" : errCode;
				StatReporter.getInstance().countStat("choose9gameresult`yysddy`"+errCode+"`");
			} 
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// Also called by the reload button, so it hides the error view and resends the same
		// request from the stored host and targetValue.
		loadingView.setVisibility(View.VISIBLE);
		networkErrorView.setVisibility(View.GONE);
		
		if ("details".equals(host)) {
			requestDetail(targetValue);
		} else if ("search".equals(host)) {
			requestSearch(targetValue);
		} 
	}
	
	private void requestDetail(String packageName) {
		detailId = packageName;
		// The result comes back through onRequestFinished, where request id 3201 leads to
		// onDetailResponse.
		application.getRequestManager().sendRequest(
				RequestFactory.createPackagePageRequest(packageName, 1, 2), this);
	}
	
	/**
	 * The Bundle is the request result, or null after a request error; in that case LaunchInfo
	 * keeps its constructor values and is still posted.
	 */
	private void onDetailResponse(Bundle savedInstanceState) {
		Logger.debug("xiuhua");
		LaunchInfo launchInfo = new LaunchInfo(this, host);
		launchInfo.packageName = detailId;
		
		if (null != savedInstanceState) {
			try {
				JSONObject jsonObject = new JSONObject(savedInstanceState.getString("page"));
				if (null != jsonObject) {
					// requestCode becomes the "total" from the "page" JSON.
					launchInfo.requestCode = jsonObject.getInt("total");
				}
				if (launchInfo.requestCode == 1) {
					JSONObject dataObj = new JSONObject(savedInstanceState.getString("data"));
					if (null != dataObj && dataObj.has("list")) {
						JSONArray listArr = dataObj.getJSONArray("list");
						// startPosition is set only when total is 1 and the list has exactly one
						// entry; e.g. total 1 with list [{game:{id:42}}] gives startPosition 42.
						if (null != listArr && listArr.length() == 1) {
							launchInfo.startPosition = listArr.getJSONObject(0).getJSONObject("game").getInt("id");
						}
					}
				}
			} catch (Exception e) {
				// A parse error is only printed; the partly filled LaunchInfo is still sent below.
				e.printStackTrace();
			}
		}
		
		Message msg = Message.obtain(handler, 1, launchInfo);
		handler.sendMessage(msg);
	}

	private void requestSearch(String keyword) {
		searchKeyword = keyword;
		StringBuilder params = new StringBuilder();
		// Builds "key|value" pairs joined by "^"; '|' and '^' in the keyword become spaces so it
		// cannot split a pair, e.g. "a|b" gives "kwds|a b^pcount|2".
		params.append("kwds").append("|").append(keyword.replace('|', ' ').replace('^', ' ')).append("^");
		params.append("pcount|2");
		
		application.getRequestManager().sendRequest(
				RequestFactory.createKeyParamsRequest("104", params.toString()), this);
	}
	
	private void onSearchResponse(Bundle savedInstanceState) {
		LaunchInfo launchInfo = new LaunchInfo(this, host);
		launchInfo.title = searchKeyword;
		
		if (null != savedInstanceState) {
			try {
				// requestCode is the "total" of the first "column_ary" entry; a null Bundle, a
				// missing key or an empty array leaves the constructor value.
				JSONObject jsonObject = new JSONObject(savedInstanceState.getString("searchResult"));
				if (null != jsonObject && jsonObject.has("column_ary")) {
					JSONArray keyArr = jsonObject.getJSONArray("column_ary");
					if (null != keyArr && keyArr.length() > 0) {
						launchInfo.requestCode = keyArr.getJSONObject(0).getInt("total");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Message msg = Message.obtain(handler, 1, launchInfo);
		handler.sendMessage(msg);
	}
	
	/**
	 * 解析网络请求返回的结果, requestCode == 1时表示需要检测是否安装了相应的应用
	 * @param launchInfo
	 */
	void handleResult(LaunchInfo launchInfo) {
		// A null LaunchInfo and requestCode -1 both show the error view, which keeps the activity
		// open for the reload button.
		if(null == launchInfo) {
			showNetworkError();
		} else {
			String errCode = null;
			switch(launchInfo.requestCode) {
			case -1 :
				showNetworkError();
				break;
			
			// Code 0 means no matching game was found; the Google Play link opens, 5 (details) or
			// 8 (search) is reported, and the activity finishes.
			case 0 :
				//未找到对应的游戏，打开原Google Play链接
				PageNavigator.openPageWithUrl(PageId.PAGE_ID_FORUM, BusinessUtil.buildGooglePlayUrl(host, dataUri));
				if("details".equals(launchInfo.url)){
					errCode = "choose9gameresult`yysddy`5`";
				} else if ("search".equals(launchInfo.url)){
					errCode = "choose9gameresult`yysddy`8`";
				}
				finish();
				break;
			
			case 1 :
				// The break sits inside the if, so a search result with code 1 falls through to
				// the search page; a details result stays open while the package check runs.
				if ("details".equals(launchInfo.url)) {
					checkPackageInBackground(launchInfo);
					break;
				}
			default :
				//其他情况直接打开搜索页
				JSONObject params = new JSONObject();
				try {
					if ("details".equals(launchInfo.url)) {
						params.put("pkgName", targetValue);
						errCode = "choose9gameresult`yysddy`4`";
					} else if ("search".equals(launchInfo.url)) {
						params.put("keyword", targetValue);
						errCode = "choose9gameresult`yysddy`7`";
					} 
				}catch (JSONException e) {}//exception never happens
					
				PageNavigator.jumpToPage("search", params);
				finish();
			}
			// errCode stays null on the network-error and background-check paths, so nothing is
			// counted there.
			if(null != errCode) {
				StatReporter.getInstance().countStat(errCode);
			}
		}
	}

	/**
	 * 后台线程请求数据任务
	 * @param launchInfo
	 */
	private void checkPackageInBackground(final LaunchInfo launchInfo) {
		// Hands this activity and launchInfo to a LaunchResultTask run by TaskExecutor.
		TaskExecutor.execute(new LaunchResultTask(this, launchInfo));
	}
	
	/**
	 * 检测软件是否已安装并且有可升级的版本
	 * @param launchInfo
	 * @return
	 */
	final boolean checkPackageInstalled(LaunchInfo launchInfo) {
		PackageManager pm = getPackageManager();
		
		ApplicationInfo appInfo;
		PackageInfo packageInfo;
		// If the package is not installed, NameNotFoundException is swallowed and hasUpgrade keeps
		// its earlier value.
		try {
			appInfo = pm.getApplicationInfo(launchInfo.packageName, 0);
			packageInfo = pm.getPackageInfo(launchInfo.packageName, 0);
			// The one-entry list carries the package name, the installed versionCode as level,
			// startPosition as count and the channel read from the installed APK as desc.
			GameSummaryInfo gameSummaryInfo = new GameSummaryInfo();
			gameSummaryInfo.setName(launchInfo.packageName);
			gameSummaryInfo.setLevel(packageInfo.versionCode);
			gameSummaryInfo.setCount(launchInfo.startPosition);
			gameSummaryInfo.setDesc(BusinessUtil.readChannelFromApk(new File(appInfo.sourceDir)));
			ArrayList<GameSummaryInfo> listInfo = new ArrayList<GameSummaryInfo>(1);
			listInfo.add(gameSummaryInfo);
			JSONObject jsonObject = UpgradeAppManager.buildUpgradeCheckParams(listInfo);
			// True only when the returned JSON has a key equal to the package name.
			launchInfo.hasUpgrade = null != jsonObject && jsonObject.has(launchInfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return launchInfo.hasUpgrade;
	}
	
	/**
	 * 打开游戏详情页，没有游戏id时通知解析失败
	 * @param launchInfo
	 */
	final void openGameDetail(LaunchInfo launchInfo) {
		// -1 marks a missing single game id; message 2 reports this to the handler and the
		// activity is not finished.
		if(launchInfo.startPosition == -1) {
			handler.sendEmptyMessage(2);
		} else {
			try {
				JSONObject params = new JSONObject();
				params.put("gameId", launchInfo.startPosition);
				PageNavigator.jumpToPage("game_detail", params);
				StatReporter.getInstance().countStat("detail_game`yysddy`"+launchInfo.startPosition+"`");	
			} catch (JSONException e) {
				Logger.error("LaunchMarketActivity openGameDetailPage err:"+e);
			}
			// Runs even if building the parameters failed.
			finish();
		}
	}

	/**
	 * 跳转至待升游戏列表
	 */
	final void openMyGameUpgrade() {
		try {
			JSONObject params = new JSONObject();
			// Opens the "mygame" page at tab index 3; the activity finishes whether or not the
			// jump was made.
			params.put("tabIndex", 3);
			PageNavigator.jumpToPage("mygame", params);
		} catch (JSONException e) {
			Logger.error("LaunchMarketActivity openMyGameUpgradePage err:"+e);
		}
		finish();
	}
	
	/**
	 * 显示网络错误
	 */
	final void showNetworkError() {
		// UNAVAILABLE selects the no-network image and text; any other state shows the generic
		// load-error pair.
		NetworkState networkState = NetworkStateHelper.getCurrentState();
		int netErrImg = (networkState == NetworkState.UNAVAILABLE ? R.drawable.net
				: R.drawable.load_err);
		int errorTextResId = (networkState == NetworkState.UNAVAILABLE ? R.string.more_packet_network_unavailable_notice 
				: R.string.network_load_err);
		
		errorImage.setBackgroundResource(netErrImg);
		errorText.setText(errorTextResId);
		
		loadingView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReload:
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestId()) {
		// Request ids tie responses to the two request kinds; any other id is ignored.
		case 3201:
			onDetailResponse(resultData);
			break;
		case 3301:
			onSearchResponse(resultData);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
		switch (request.getRequestId()) {
		// Errors reuse the same handlers with a null Bundle, so a LaunchInfo is still posted for
		// every failed request.
		case 3201:
			onDetailResponse(null);
			break;
		case 3301:
			onSearchResponse(null);
			break;
		default:
			break;
		}
	}
}
