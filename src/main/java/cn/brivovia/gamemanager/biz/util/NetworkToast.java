/*
 * Shows a queued toast with an app's name and its Wi-Fi and mobile data sizes. Tapping the detail
 * button or anywhere on the toast runs the caller's listener and then hides the toast.
 */
package cn.brivovia.gamemanager.biz.util;

import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.QueuedToast;

public class NetworkToast {
	public static void showNetworkToast(CharSequence appName, String wifiSize,
			String gprsSize, View.OnClickListener detailListener) {
		BrivoViaClientApplication app = BrivoViaClientApplication.instance();
		LayoutInflater inflate = LayoutInflater.from(app);
		View toastView = inflate.inflate(R.layout.toast_network_monitor, null);
		final QueuedToast toast = new QueuedToast(app, toastView);

		((Button) toastView.findViewById(R.id.btnDetail)).setOnClickListener(
				new ToastDetailClickListener(detailListener, toast));
		toastView.setOnClickListener(new ToastClickListener(detailListener,
				toast));

		((TextView) toastView.findViewById(R.id.tvAppName)).setText(appName);
		((TextView) toastView.findViewById(R.id.tvWifiSize)).setText(wifiSize);
		((TextView) toastView.findViewById(R.id.tvGprsSize)).setText(gprsSize);

		Display display = toast.getDisplay();
		// The width is the screen width minus 12, capped at the screen height: a 720x1280 screen
		// gives 708, and a 1280x720 screen gives 720.
		toast.setWidth(Math.min(display.getWidth() - 12, display.getHeight()));
		toast.setPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 6);
		toast.setDuration(3000);
		// All setup on the toast happens before it is handed to the queue here.
		toast.enqueue();
	}
}
