/*
 * Shows a small floating popup near the bottom-right of the main activity for a download record,
 * and later checks whether that game has claimable gifts. Popups are cached per activity and game
 * id as weak references in a static map, so repeated calls for one pair reuse one window and only
 * restart its timer. Showing schedules a dismissal after five seconds. That dismissal schedules a
 * recheck three seconds later, which starts a background gift query; a positive answer posts a
 * gift tip toast on the main thread. The handler, activity and record fields are package-visible
 * so these helper runnables can reach them.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPopupWindow extends PopupWindow implements android.widget.PopupWindow.OnDismissListener {

	/**
	 * Maps "activity hash + game id" strings to weak references of popups. The keys are weak too,
	 * so an entry lasts only while its key string is held strongly elsewhere.
	 */
	private static WeakHashMap instances = new WeakHashMap();
	// Keeps this popup's map key reachable for as long as the popup itself is.
	private String instanceKey;
	/**
	 * Bound to the looper of the thread that builds the popup, so the dismiss and recheck
	 * runnables run on that thread.
	 */
	Handler handler;
	MainActivity anchorActivity;
	DownloadRecord record;
	private Runnable dismissRunnable;

	/**
	 * Returns null for a null activity; otherwise record must be non-null. The key is the activity
	 * hash code followed by the game id, e.g. hash 12345 and gameId 67 give "1234567". A missing
	 * entry or a cleared reference creates a new popup under that key.
	 */
	private static DownloadPopupWindow getOrCreate(MainActivity activity, DownloadRecord record) {
		DownloadPopupWindow popup;
		if (activity == null) {
			popup = null;
		} else {
			WeakReference reference = (WeakReference) instances
					.get((new StringBuilder()).append(activity.hashCode())
							.append(record.gameId).toString());
			if (reference != null)
				popup = (DownloadPopupWindow) reference.get();
			else
				popup = null;
			if (popup == null) {
				popup = new DownloadPopupWindow(activity, record);
				String key = (new StringBuilder())
						.append(activity.hashCode()).append(record.gameId)
						.toString();
				popup.instanceKey = key;
				instances.put(key, new WeakReference<>(popup));
			}
		}
		return popup;
	}

	/**
	 * Does nothing for a null or finishing activity; exceptions while showing are printed and not
	 * passed to the caller.
	 */
	public static void show(MainActivity activity, DownloadRecord record) {
		DownloadPopupWindow popup = getOrCreate(activity, record);
		if (popup != null && activity != null && !activity.isFinishing()) {
			try {
				popup.showOrExtend();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Size is wrap-content (-2) with a fully transparent background and the toast animation. The
	 * popup takes no focus, and touches outside it go to the activity underneath.
	 */
	public DownloadPopupWindow(MainActivity activity, DownloadRecord record) {
		super(activity);
		handler = new Handler();
		dismissRunnable = new PopupAutoDismissRunnable(this);
		anchorActivity = activity;
		this.record = record;
		setContentView(LayoutInflater.from(activity).inflate(
				R.layout.download_popup_window, null));
		setWidth(-2);
		setHeight(-2);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(android.R.style.Animation_Toast);
		setFocusable(false);
		setOutsideTouchable(false);
		getContentView()
				.setOnClickListener(new SwitchToMyGameClickListener(this));
	}

	final void fetchGift() {
		TaskExecutor.execute(new GiftCheckRunnable(this));
	}

	/**
	 * Sends the request synchronously, so callers run it off the main thread. The id is sent as an
	 * integer, so it must be numeric; an empty id, a null response or a JSONException gives false.
	 */
	static boolean hasGift(String gameId) {
		if (!TextUtils.isEmpty(gameId)) {
			JSONObject param = new JSONObject();
			try {
				param.put("gameId", Integer.valueOf(gameId));
				BrivoViaClientApplication client = BrivoViaClientApplication
						.instance();
				JSONObject response = NetClient.postJson(param, client,
						"/api/op.ka.gift.listGetableByGid");
				if (response != null)
					return parseGiftResponse(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns true only when state.code begins with "200" and data is a non-empty array; e.g. code
	 * "200" with an empty array gives false. Any missing key is caught and yields false.
	 */
	private static boolean parseGiftResponse(JSONObject response) {
		boolean ret = false;
		try {
			JSONObject jsonState = response.getJSONObject("state");
			String code = jsonState.getString("code");
			if (!TextUtils.isEmpty(code) && code.startsWith("200")) {
				JSONArray array = response.getJSONArray("data");
				if (array != null) {
					if (array.length() > 0)
						ret = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * When already visible, the pending dismissal is removed and re-posted, so each call restarts
	 * the full five seconds.
	 */
	public void showOrExtend() {
		if (isShowing()) {
			handler.removeCallbacks(dismissRunnable);
			handler.postDelayed(dismissRunnable, 5000L);
		} else {
			handler.postDelayed(dismissRunnable, 5000L);
			showAtAnchor();
		}
	}

	/**
	 * Positions the popup as if it were the size of the download icon, one padding in from the
	 * right edge and above the tab bar. Example: a 1080x1920 display, 20px padding, 100px tab
	 * height and an 80x80 icon give x = 980 and y = 1720. Gravity 0 counts the offsets from the
	 * top-left.
	 */
	private void showAtAnchor() {
		WindowManager windowManager = (WindowManager) anchorActivity
				.getSystemService("window");
		Display display = windowManager.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		int padding = anchorActivity.getResources().getDimensionPixelSize(
				R.dimen.download_popup_window_distance);
		int tabHeight = anchorActivity.getResources().getDimensionPixelSize(
				R.dimen.main_tab_height);
		int width = anchorActivity.getResources()
				.getDrawable(R.drawable.body_icon_download)
				.getIntrinsicWidth();
		int height = anchorActivity.getResources()
				.getDrawable(R.drawable.body_icon_download)
				.getIntrinsicHeight();
		showAtLocation(anchorActivity.getCurrentPage().getRootView(), 0, displayWidth
				- padding - width, displayHeight - padding - tabHeight - height);
	}

	/**
	 * Removes this popup's cache entry, so the next show for the same activity and game builds a
	 * new window.
	 */
	@Override
	public void onDismiss() {
		instances.remove((new StringBuilder())
				.append(anchorActivity.hashCode()).append(record.gameId)
				.toString());
	}

}
