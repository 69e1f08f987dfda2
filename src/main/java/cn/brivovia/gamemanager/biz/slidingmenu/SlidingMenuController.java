/*
 * Builds the side sliding menu for the main activity, routes taps on its entries to page switches,
 * and keeps the "check for update" entry in step with the last version check. createMenu must run
 * first: it sets the context, the application and the menu that nearly every other method uses. A
 * version check goes out through the application's request manager with this object as listener.
 * Its result, success or error, is saved to shared preferences and posted on the message pump.
 * refreshUpdateStatus later reads those preferences back to pick the label and icon of the bottom
 * entry.
 */
package cn.brivovia.gamemanager.biz.slidingmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.base.ui.UpgradeChecker;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.net.api.NewVersionInfos;
import cn.brivovia.gamemanager.net.request.RequestFactory;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.system.service.UpgradeService;

import org.json.JSONObject;

public class SlidingMenuController implements TextWatcher, View.OnClickListener, RequestListener {

	/**
	 * The context is cast to MainActivity when the menu is attached, so any other context throws
	 * ClassCastException. The fields are assigned before bindViews because the view setup reads
	 * both mSlidingMenu and app.
	 */
	public SlidingMenu createMenu(Context context) {
		mContext = context;
		app = BrivoViaClientApplication.instance();
		mSlidingMenu = new SlidingMenu(mContext);
		mSlidingMenu.setMode(0);
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_behind_offset);
		mSlidingMenu.setFadeDegree(0.6f);
		mSlidingMenu.attachToActivity((MainActivity) mContext, 1);
		mSlidingMenu.setMenu(R.layout.sliding_menu);
		mSlidingMenu.prepareMenu();
		// Views are looked up only after setMenu and prepareMenu have inflated the menu layout.
		bindViews();
		return mSlidingMenu;
	}

	private void bindViews() {
		mSDcardInfo = (SDcardInfo) mSlidingMenu.findViewById(R.id.sdcard_info);
		setupMenuItems();
		// Must follow setupMenuItems, which assigns mUpdateTextView; applyUpdateState writes to
		// it.
		refreshUpdateStatus();
	}

	private void setupMenuItems() {
		mSlidingMenu.findViewById(R.id.packet_manager_lv).setOnClickListener(this);
		View GiftView = mSlidingMenu.findViewById(R.id.my_gift_lv);
		GiftView.setOnClickListener(this);
		mSlidingMenu.findViewById(R.id.my_follow_lv).setOnClickListener(this);
		mSlidingMenu.findViewById(R.id.favorite_lv).setOnClickListener(this);
		mSlidingMenu.findViewById(R.id.feedback_lv).setOnClickListener(this);
		mSlidingMenu.findViewById(R.id.about_lv).setOnClickListener(this);
		mSlidingMenu.findViewById(R.id.bottom_setting).setOnClickListener(this);
		mSlidingMenu.findViewById(R.id.bottom_check).setOnClickListener(this);
		mSlidingMenu.findViewById(R.id.account_manager_lv).setOnClickListener(this);
		// The same bottom_check view is both a click target and the label that applyUpdateState
		// rewrites.
		mUpdateTextView = (TextView) mSlidingMenu.findViewById(R.id.bottom_check);
		// 隐藏我的礼物
		String imei = BusinessUtil.getImei(app);
		// A null or empty IMEI hides the gift entry together with its divider line.
		if (imei == null || "".equals(imei)) {
			GiftView.setVisibility(View.GONE);
			mSlidingMenu.findViewById(R.id.my_gift_line).setVisibility(View.GONE);
		}
		// 隐藏测试按钮
		View testView = mSlidingMenu.findViewById(R.id.test_lv);
		// The test entry gets a listener only in debug builds; otherwise it is hidden and never
		// clickable.
		if (Logger.isDebugEnabled()) {
			testView.setVisibility(View.VISIBLE);
			testView.setOnClickListener(this);
		} else {
			testView.setVisibility(View.GONE);
		}
	}

	public void refreshUpdateStatus() {
		// A missing preference counts as no new version.
		boolean hasNew = Boolean.valueOf(app.getPreferences().getBoolean("pref_has_new_version", false));
		applyUpdateState(hasNew);
	}

	private void applyUpdateState(boolean hasNew) {
		Drawable updateDrawable = null;
		int oldVersionCode =app.getPreferences().getInt("pref_old_version", 0);
		// The "update available" look needs both the saved flag and a saved version code at least
		// as high as the running one. Example: the flag is true and 20 is stored, but the app now
		// runs code 21. The check fails, so the entry reads "up to date" until a new check runs.
		if (hasNew&& oldVersionCode >= BrivoViaClientApplication.appVersionCode) {
			updateDrawable = mContext.getResources().getDrawable(R.drawable.side_bottom_update_has_selector);
			mUpdateTextView.setText("有可更新版本");
		} else {
			updateDrawable = mContext.getResources().getDrawable(R.drawable.side_bottom_update_selector);
			mUpdateTextView.setText("已经是最新版本");
		}
		mUpdateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		updateDrawable.setBounds(0, 0, updateDrawable.getMinimumWidth(), updateDrawable.getMinimumHeight());
		mUpdateTextView.setCompoundDrawables(updateDrawable, null, null, null);
	}

	/**
	 * A manual check always sends a request. An automatic one needs UpgradeService to be stopped,
	 * the auto-check preference on (true when unset), and app.shouldPromptUpgrade() to return
	 * true.
	 */
	public void checkForUpadte(boolean manually) {
		Logger.debug("gengxin");
		boolean optAuto = !JsonUtils.isServiceRunning(mContext, UpgradeService.class.getCanonicalName())
				&& app.getPreferences().getBoolean("auto_check_new_version", true);
		if (manually || optAuto) {
			if (manually || app.shouldPromptUpgrade()) {
				Logger.debug("gengxin");
				requestVersionCheck();
			}
		}
	}

	private void requestVersionCheck() {
		try {
			// Sends the OS SDK string and this package's installed versionCode. A lookup or send
			// failure is only printed, so no response ever reaches handleVersionResponse.
			Request request = RequestFactory.createKeyValueRequest(Build.VERSION.SDK,
					String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode));
			app.getRequestManager().execute(request, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the success and error callbacks, so data may be null or lack the version key. Both
	 * cases leave dataString null.
	 */
	private void handleVersionResponse(Bundle data) {
		try {
			String dataString = null;
			JSONObject json = null;
			if (data != null) {
				dataString = data.getString(NewVersionInfos.newVersionInfosKey);
			}
			// Text that is exactly "{}" is treated like no data and is never parsed.
			if (dataString != null && !dataString.equals("{}")) {
				json = new JSONObject(dataString);
			}
			boolean newVersionFlag = false;
			// 版本检测判断与版本检测数据持久化
			SharedPreferences.Editor editor =app.getPreferences().edit();
			// Only a non-empty object counts as a new version. Saving the current version code
			// with the flag lets applyUpdateState drop the badge once the app is upgraded past
			// that code.
			if (json != null && json.length() > 0) {
				newVersionFlag = true;
				editor.putBoolean("pref_has_new_version", true).commit();
				editor.putInt("pref_old_version", BrivoViaClientApplication.appVersionCode).commit();
			} else {
				editor.putBoolean("pref_has_new_version", false).commit();
			}

			// Posted whether or not a version was found. A JSON parse exception skips this and
			// every preference write, since control jumps to the catch.
			BrivoViaClientApplication.instance().getMessagePump()
					.sendMessage(MessageType.HAS_NEW_VERSION, newVersionFlag);

			// Sent whenever an object was parsed, passing the JSON itself as the message payload.
			if (json != null) {
				Logger.debug("" + json);
				app.getMessagePump().sendMessageArg1(
						MessageType.SHOW_UPGRADE_MESSAGE_BOX, json, 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -----------------------------------------
	// SlidingMenu适配器
	// -----------------------------------------

	public void closeMenu() {
		// Unlike closeMenuIfShowing, this shows the content animated whatever the current state,
		// and does nothing before createMenu.
		if (mSlidingMenu != null) {
			mSlidingMenu.showContent(true);
		}
	}

	public boolean isMenuOpen() {
		return mSlidingMenu != null ? mSlidingMenu.isMenuOpened() : false;
	}

	public boolean isMenuShowing() {
		return mSlidingMenu != null && mSlidingMenu.isMenuShowing();
	}

	public void closeMenuIfShowing() {
		// toggle would open a closed menu, so it is called only while the menu is showing.
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		}
	}

	/**
	 * From here down, the helpers dereference mSlidingMenu without a null check, so they need
	 * createMenu to have run.
	 */
	public boolean isMenuShown() {
		return mSlidingMenu.isMenuShowing();
	}

	public void toggleMenu() {
		mSlidingMenu.toggle();
	}

	public void openMenu() {
		mSlidingMenu.showMenu();
	}

	public void setMenuEnabled(boolean enabled) {
		mSlidingMenu.setSlidingEnabled(enabled);
	}

	public void setMenuNeedEnable(boolean need) {
		mSlidingMenu.setNeedEnable(need);
	}

	public void setMenuEnableResult(boolean result) {
		mSlidingMenu.setEnableResult(result);
	}

	public boolean isDispatchingTouchEvent() {
		return mSlidingMenu.getIsDispatchTouchEvent();
	}

	public void setAutoEnableNeeded(boolean flag) {
		mSlidingMenu.setNeedAutoEnable(flag);
	}

	public void setAddEventNeeded(boolean flag) {
		mSlidingMenu.setNeedAddEvent(flag);
	}

	public void setLockNeeded(boolean flag) {
		mSlidingMenu.setNeedLock(flag);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_manager_lv:
			// Logged-in users go to the account page and the stat key carries their ucid. Others
			// start a manual login instead. The menu closes in both cases.
			if (AccountComponent.getInstance().isLoggedIn()) {// 已经登陆
				AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, null);
				StatReporter.getInstance().countStat(String.format("btn_zone`gd`%d`", AccountComponent.getInstance().getUcid()));
			} else { // 未登录
				app.getAccountComponent().manualLogin();
				StatReporter.getInstance().countStat("btn_signinpage`gd``");
			}
			closeMenu();
			break;
		case R.id.packet_manager_lv:
			// Most entries follow the same pattern: post SWITCH_PAGE with the page id, count a
			// stat key, then close the menu.
			app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE,
					new MessagePair(PageId.PAGE_ID_SPACE_MANAGER, null), 3);
			StatReporter.getInstance().countStat("btn_spacemanagement`gd``");
			closeMenu();
			break;
		case R.id.my_gift_lv:
			try {
				JSONObject jo = new JSONObject();
				// The gift page is opened through BusinessUtil with tabIndex 4 in its arguments. A
				// JSON or switch failure is only printed, and the stat and close still run.
				jo.put("tabIndex", 4);
				BusinessUtil.switchToPage("gift", jo, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			StatReporter.getInstance().countStat("btn_mygifts`gd``");
			closeMenu();
			break;
		case R.id.my_follow_lv:
			app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_MY_INSTERESTED_GAME, true),
					3);
			StatReporter.getInstance().countStat("btn_myconcern`gd``");
			closeMenu();
			break;
		case R.id.favorite_lv:
			app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_FAVORITE, null),
					3);
			StatReporter.getInstance().countStat("btn_favoritefolder`gd``");
			closeMenu();
			break;
		case R.id.feedback_lv:
			app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_FEEDBACK, null),
					3);
			StatReporter.getInstance().countStat("btn_suggestion`gd``");
			closeMenu();
			break;
		case R.id.about_lv:
			app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ABOUT, null),
					3);
			StatReporter.getInstance().countStat("btn_about`gd``");
			closeMenu();
			break;
		case R.id.test_lv:
			// Checked again at click time, even though setupMenuItems attaches this listener only
			// in debug builds.
			if (Logger.isDebugEnabled()) {
				openTestPage();
			}
			break;
		case R.id.bottom_setting:
			app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE,
					new MessagePair(PageId.PAGE_ID_SETTINGS_PAGE, true), 3);
			StatReporter.getInstance().countStat("btn_setting`gd``");
			closeMenu();
			break;
		case R.id.bottom_check:
			// While UpgradeService is running, only a toast is shown rather than a second check.
			// This entry counts its stat but leaves the menu open.
			if (JsonUtils.isServiceRunning(mContext, UpgradeService.class.getCanonicalName())) {
				app.showAnimationsToast("已启动后台下载,请稍候...", null, 0, 0);
			} else {
				new UpgradeChecker(mContext).checkForUpdate(true);
			}
			StatReporter.getInstance().countStat("btn_checkselfupgrade`gd``");
			break;
		}
	}

	private void openTestPage() {
		MessagePump messagePump = app.getMessagePump();
		// With no message pump, nothing is sent and the menu stays open.
		if (messagePump != null) {
			messagePump.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_TEST, null),
					3);
			closeMenu();
		}
	}

	private Context mContext;

	private SlidingMenu mSlidingMenu;

	private SDcardInfo mSDcardInfo;

	/**
	 * Read by afterTextChanged, which enables it only when the text equals a fixed phrase.
	 */
	private Button btn_update;

	private TextView mUpdateTextView;

	private BrivoViaClientApplication app;

	public SDcardInfo getSdcardInfo() {
		return mSDcardInfo;
	}

	@Override
	public void afterTextChanged(Editable textString) {
		String content = textString.toString();
		btn_update.setEnabled("hello uc".equals(content));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Only request type 1501 is handled; other types are ignored.
		switch (request.getRequestType()) {
		case 1501:
			handleVersionResponse(resultData);
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
		// Errors go through the same handler, so a failed check saves "no new version" unless the
		// error bundle holds a non-empty version object.
		switch (request.getRequestType()) {
		case 1501:
			handleVersionResponse(resultData);
			break;
		}
	}

	/**
	 * 添加额外不响应滑动事件的view
	 */
	public void addIgnoredView(View view) {
		// Forwards to the menu so that touches on this view do not start a slide.
		mSlidingMenu.addIgnoredView(view);
	}
}
