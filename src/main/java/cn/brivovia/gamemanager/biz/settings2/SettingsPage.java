/*
 * Settings screen built on BaseWebPage. The constructor wires click and toggle listeners, loads
 * each ToggleButton's state from the app's SharedPreferences and subscribes to two event-bus
 * messages. A user toggle commits its preference key, counts a stat and, for some keys, sends a
 * bus message. Silent install and cache clearing move their work to TaskExecutor background tasks,
 * which report back through RootDeniedTask and ClearCacheResultTask. Back navigation either
 * rebounds the sliding menu or pops the page, depending on slidingMenuEnabled, which onShow can
 * change.
 */
package cn.brivovia.gamemanager.biz.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.assistant.AssistantPackages;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.ShortcutHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.system.service.UpgradeService;

import java.util.Iterator;

import org.json.JSONObject;

public class SettingsPage extends BaseWebPage implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		MessageListener {
	/**
	 * Starts true and is overwritten only by a non-null Boolean in onShow; it selects
	 * SLIDING_MENU_REBOUND or POP_PAGE in both onClick and handleBack.
	 */
	private boolean slidingMenuEnabled = true;
	private TextView titleView;
	private ScrollView settingScrollView;
	private View shortCutButton;
	/**
	 * Package-visible so ClearCacheResultTask can re-enable it; it stays disabled while a clear
	 * runs, so a second tap cannot start another ClearCacheTask.
	 */
	View clearCacheButton;

	public SettingsPage(Context paramContext) {
		super(paramContext, R.layout.settings_main);
		View localButton = findViewById2(R.id.btnHeaderBarBack);
		localButton.setOnClickListener(this);
		TextView headerTitle = ((TextView) findViewById2(R.id.tvHeaderBarTitle));
		this.titleView = headerTitle;
		headerTitle.setText(paramContext.getResources().getString(
				R.string.settings));
		// Tapping the title scrolls back to the top through resetScroll.
		headerTitle.setOnClickListener(this);

		settingScrollView = (ScrollView) findViewById2(R.id.settingScrollViewID);
		this.shortCutButton = findViewById2(R.id.btnShortCut);
		this.shortCutButton.setOnClickListener(this);
		this.clearCacheButton = findViewById2(R.id.btnClearCache);
		this.clearCacheButton.setOnClickListener(this);
		((ToggleButton) findViewById2(R.id.cbAutoCheckNewVersion))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbSilentInstall))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbAutoInstall))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbAutoDeletePkg))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbNoImages))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbRing))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.receiveNotification))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbNetworkMonitor))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbUninstallAutoDeletePkg))
				.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById2(R.id.cbAssistant))
				.setOnCheckedChangeListener(this);
		findViewById2(R.id.btnExit).setOnClickListener(this);

		// The listeners are attached above, so each setChecked below also calls onCheckedChanged;
		// the isPressed check there keeps this load from writing preferences or counting stats.
		// These defaults must match those read elsewhere, for example pref_no_images defaulting to
		// false in notifyImageModeChanged.
		SharedPreferences sp = this.app.getPreferences();
		ToggleButton tb = (ToggleButton) findViewById2(R.id.cbAutoCheckNewVersion);
		tb.setChecked(sp.getBoolean("auto_check_new_version", true));
		tb = (ToggleButton) findViewById2(R.id.cbSilentInstall);
		tb.setChecked(sp.getBoolean("silent_install", false));
		tb = (ToggleButton) findViewById2(R.id.cbAutoInstall);
		tb.setChecked(sp.getBoolean("auto_install", true));
		tb = (ToggleButton) findViewById2(R.id.cbAutoDeletePkg);
		tb.setChecked(sp.getBoolean("auto_delete_pkg", true));
		tb = (ToggleButton) findViewById2(R.id.cbNoImages);
		tb.setChecked(sp.getBoolean("pref_no_images", false));
		tb = (ToggleButton) findViewById2(R.id.cbRing);
		tb.setChecked(sp.getBoolean("prefs_key_ring", true));
		tb = (ToggleButton) findViewById2(R.id.receiveNotification);
		tb.setChecked(sp.getBoolean("pref_receive_notifications", true));
		tb = (ToggleButton) findViewById2(R.id.cbNetworkMonitor);
		tb.setChecked(sp.getBoolean("pref_network_monitor", true));
		tb = (ToggleButton) findViewById2(R.id.cbUninstallAutoDeletePkg);
		tb.setChecked(sp.getBoolean("pref_uninstall_auto_delete_pkg", true));
		tb = (ToggleButton) findViewById2(R.id.cbAssistant);
		tb.setChecked(sp.getBoolean("pref_show_assistant", true));

		// These are the two message types that onMessage handles.
		this.eventBus.addListener(MessageType.MY_GAME_STYLE_CHANGED, this);
		this.eventBus.addListener(MessageType.OPEN_ASSISTANT_ENABEL_CHANGED, this);
		// Passes 1 as the default, so the assistant row is shown unless FlexParams supplies
		// another value.
		setAssistantVisible(FlexParams.getInt("strategy_assistant_enabled", 1));
	}

	/**
	 * Only exactly 1 shows assistantView; 0 or any other value sets GONE, which also frees its
	 * space in the layout.
	 */
	private void setAssistantVisible(int paramInt) {
		View localView = findViewById2(R.id.assistantView);
		if (paramInt == 1)
			localView.setVisibility(View.VISIBLE);
		else {
			localView.setVisibility(View.GONE);
		}
	}

	// Deletes cached files and returns the freed size; the upgrade directory
	// is left alone while UpgradeService is running.
	final long initDependencies() {
		// Example: if the upgrade directory frees 3000 bytes and the web images directory frees
		// 500, the result is 3500 when UpgradeService is not running and 500 when it is.
		long l = 0L;
		if (!JsonUtils.isServiceRunning(context2, UpgradeService.class.getCanonicalName()))
			l += JsonUtils.clearDirectory(BusinessUtil.getUpgradeDir(context2), false);
		return l + JsonUtils.clearDirectory(BusinessUtil.getWebImagesDir(context2), false);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		default:
			break;
		case R.id.tvHeaderBarTitle:
			resetScroll();
			break;
		case R.id.btnShortCut:
			addShortcut();
			StatReporter.getInstance().countStat("btn_shortcut`gd_sz``");
			break;
		// Same choice as handleBack, duplicated here for the header back button.
		case R.id.btnHeaderBarBack:
			if (this.slidingMenuEnabled) {
				this.eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
			} else {
				this.eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
			}
			break;
		case R.id.btnClearCache:
			StatReporter.getInstance().countStat("btn_clearcache`gd_sz``");
			this.app.showAnimationsToast("开始清除缓存...", null, 0, 0);
			// Disabled before the background task starts and re-enabled only by
			// ClearCacheResultTask after initDependencies returns.
			this.clearCacheButton.setEnabled(false);
			ClearCacheTask runnable = new ClearCacheTask(this);
			TaskExecutor.runInBackground(runnable);
			break;
		case R.id.btnExit:
			this.eventBus.sendMessageArg1(MessageType.EXIT, null, 3);
		}
	}

	private void addShortcut() {
		// A positive count means a shortcut already exists, so only a toast is shown; zero creates
		// one; a negative count reaches the last branch, which shows the creation toast without
		// calling createShortcut.
		int rs = ShortcutHelper.getShortcutCount(this.context2, this.context2
				.getString(R.string.mygame_name), this.context2
				.getPackageName());
		if (rs > 0)
			this.app.showAnimationsToast("快捷方式已添加", null, 0, 0);
		else if (rs == 0) {
			ShortcutHelper.createShortcut(this.context2, this.context2.getResources()
					.getString(R.string.mygame_name), R.drawable.icon_mygame);

			this.app.showAnimationsToast("我的游戏快捷方式已创建", null, 0, 0);
		} else
			this.app.showAnimationsToast("我的游戏快捷方式已创建", null, 0, 0);
	}

	/**
	 * Reads pref_no_images back after onCheckedChanged has committed it, wraps it as
	 * {"image_disabled": true or false} and sends it as SETTINGS_CHANGED; a JSONException from put
	 * is caught and printed, so no message is sent in that case.
	 */
	private void notifyImageModeChanged() {
		try {
			JSONObject localJSONObject = new JSONObject();
			SharedPreferences sp = this.app.getPreferences();
			localJSONObject.put("image_disabled", sp.getBoolean("pref_no_images", false));
			this.eventBus.sendMessageArg1(MessageType.SETTINGS_CHANGED, localJSONObject.toString(),
					2);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		// Programmatic setChecked calls, such as the initial load in the constructor or the
		// uncheck in RootDeniedTask, also reach this listener; only changes made while the button
		// is pressed go further.
		if (!paramCompoundButton.isPressed())
			return;

		switch (paramCompoundButton.getId()) {
		case R.id.cbAutoCheckNewVersion:
			this.app.getPreferences().edit()
					.putBoolean("auto_check_new_version", paramBoolean).commit();
			if (paramBoolean)
				StatReporter.getInstance()
						.countStat("btn_turnon`gd_sz_zdjc``");
			else {
				StatReporter.getInstance().countStat("btn_turnoff`gd_sz_zdjc``");
			}
			break;
		// Turning on writes nothing here: SilentInstallTask commits true only after a root check
		// passes, and otherwise RootDeniedTask unchecks the button. Turning off commits false at
		// once.
		case R.id.cbSilentInstall:
			if (paramBoolean) {
				SilentInstallTask sit = new SilentInstallTask(this,paramCompoundButton);
				TaskExecutor.runInBackground(sit);
			} else {
				this.app.getPreferences().edit().putBoolean("silent_install", false).commit();
				StatReporter.getInstance().countStat("btn_turnoff`gd_sz_jmaz``");
			}
			break;
		case R.id.cbAutoInstall:
			this.app.getPreferences().edit().putBoolean("auto_install", paramBoolean).commit();
			if (paramBoolean)
				StatReporter.getInstance().countStat("btn_turnon`gd_sz_zdaz``");
			else {
				StatReporter.getInstance().countStat("btn_turnoff`gd_sz_zdaz``");
			}
			break;
		case R.id.cbAutoDeletePkg:
			this.app.getPreferences().edit().putBoolean("auto_delete_pkg", paramBoolean).commit();
			if (paramBoolean)
				StatReporter.getInstance().countStat("btn_turnon`gd_sz_zdscazb``");
			else {
				StatReporter.getInstance().countStat("btn_turnoff`gd_sz_zdscazb``");
			}
			break;
		case R.id.cbNoImages:
			this.app.getPreferences().edit().putBoolean("pref_no_images", paramBoolean).commit();
			if (paramBoolean)
				StatReporter.getInstance().countStat("btn_turnon`gd_sz_wtsll``");
			else {
				StatReporter.getInstance().countStat("btn_turnoff`gd_sz_wtsll``");
			}
			// The commit above must come first, because notifyImageModeChanged re-reads the
			// preference to build the second message, SETTINGS_CHANGED.
			this.eventBus.sendMessageArg1(MessageType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE,
					Boolean.valueOf(paramBoolean), 2);
			notifyImageModeChanged();
			break;
		case R.id.cbRing:
			this.app.getPreferences().edit().putBoolean("prefs_key_ring", paramBoolean).commit();
			if (paramBoolean)
				StatReporter.getInstance().countStat("btn_turnon`gd_sz_tsy``");
			else {
				StatReporter.getInstance().countStat("btn_turnoff`gd_sz_tsy``");
			}
			break;
		// The only toggle that counts no stat.
		case R.id.cbUninstallAutoDeletePkg:
			this.app.getPreferences().edit().putBoolean("pref_uninstall_auto_delete_pkg",
					paramBoolean).commit();
			break;
		case R.id.receiveNotification:
			this.app.getPreferences().edit()
					.putBoolean("pref_receive_notifications", paramBoolean)
					.commit();
			if (paramBoolean)
				StatReporter.getInstance()
						.countStat("btn_turnon`gd_sz_tzlxx``");
			else {
				StatReporter.getInstance().countStat("btn_turnoff`gd_sz_tzlxx``");
			}

			// The message carries null, so the new value is available only through the preference
			// committed above.
			this.eventBus.sendMessageArg1(MessageType.SETTING_CONFIG_NOTIFICATIONS_RECEIVE,
					null, 2);
			break;
		case R.id.cbNetworkMonitor:
			this.app.getPreferences().edit().putBoolean("pref_network_monitor", paramBoolean).commit();
			if (paramBoolean)
				StatReporter.getInstance().countStat("btn_turnon`gd_sz_lljk``");
			else {
				StatReporter.getInstance().countStat("btn_turnoff`gd_sz_lljk``");
			}
			Logger.debug("R.id.cbNetworkMonitor");
			break;
		case R.id.cbAssistant:
			// Scans AssistantPackages.PACKAGE_NAMES and stops at the first package findPackage
			// returns; stats are counted only when one is found, but the preference is written
			// either way.
			Iterator<String> iter = AssistantPackages.PACKAGE_NAMES.iterator();
			boolean isAssistantInstalled = false;
			while (iter.hasNext()) {
				String assistantPackageName = iter.next();
				Object pkg = this.app.getUpgradeAppManager()
						.findPackage(assistantPackageName);
				if (pkg != null) {
					isAssistantInstalled = true;
					break;
				}
			}

			if (isAssistantInstalled) {
				if (paramBoolean) {
					StatReporter.getInstance().countStat(
							"btn_turnon`gd_sz_glzs``");
				} else {
					StatReporter.getInstance().countStat(
							"btn_turnoff`gd_sz_glzs``");
				}
			}
			this.app.getPreferences().edit()
					.putBoolean("pref_show_assistant", paramBoolean).commit();
			break;
		}
	}

	@Override
	public void onMessage(PooledMessage paramMessage) {
		// OPEN_ASSISTANT_ENABEL_CHANGED must carry an Integer and MY_GAME_STYLE_CHANGED a
		// MessagePair whose first element becomes the title; any other payload type throws
		// ClassCastException, and other message types are ignored.
		switch (paramMessage.type) {
		case OPEN_ASSISTANT_ENABEL_CHANGED:
			setAssistantVisible(((Integer) paramMessage.obj).intValue());
			break;
		case MY_GAME_STYLE_CHANGED:
			MessagePair localMessagePair = (MessagePair) paramMessage.obj;
			this.titleView.setText((CharSequence) localMessagePair.first);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always consumes the back key by returning true.
		handleBack();
		return true;
	}

	private void handleBack() {
		if (this.slidingMenuEnabled)
			this.eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
		else
			this.eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
	}

	@Override
	public void onShow(Object paramObject) {
		super.onShow(paramObject);
		// A null argument keeps the previous mode, so a page once shown with false keeps popping
		// until a non-null Boolean arrives.
		if (paramObject != null)
			this.slidingMenuEnabled = ((Boolean) paramObject).booleanValue();
	}

	@Override
	public void resetScroll() {
		super.resetScroll();
		// Also scrolls the settings ScrollView to the top, after the base class reset.
		this.settingScrollView.scrollTo(0, 0);
	}

}
