/*
 * Runnable that turns on remote debugging of WebView contents for the app process; LogLevelManager
 * posts it after its version and debuggable checks.
 */
package cn.brivovia.gamemanager.module.logging;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

/**
 * 异步启用WEB层的 debug
 */
 class WebDebugTask implements Runnable {

	final LogLevelManager owner;

	WebDebugTask(LogLevelManager owner) {
		this.owner = owner;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
    public void run() {
		WebView.setWebContentsDebuggingEnabled(true);
	}

}
