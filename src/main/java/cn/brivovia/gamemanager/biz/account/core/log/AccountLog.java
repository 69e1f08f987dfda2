/*
 * Writes account-module messages to the Android log under one tag, prefixed with [account] and the
 * caller's class, method and line. Debug and warning output appear only when Logger reports debug
 * enabled; errors are always written.
 */
package cn.brivovia.gamemanager.biz.account.core.log;

import android.util.Log;

import cn.brivovia.gamemanager.module.logging.Logger;

public class AccountLog {
	public static void debug(String tag, String method, String msg) {
		log(3, msg);
	}

	public static void debug(String msg) {
		log(3, msg);
	}

	public static void warn(String tag, String method, String msg, Exception e) {
		log(5, msg);
	}

	public static void warn(String tag, String method, String msg) {
		log(5, msg);
	}

	public static void error(String tag, String method, String msg) {
		log(6, msg);
	}

	private static void log(int priority, String msg) {
		// Frame 4 is taken as the caller of the public method, which holds only while each public
		// method calls log directly; adding a layer in between would report the wrong location.
		StackTraceElement e = Thread.currentThread().getStackTrace()[4];

		String clsName = e.getClassName();
		String loc = clsName.substring(clsName.lastIndexOf('.') + 1) + "." + e.getMethodName() + "#"
				+ e.getLineNumber();

		msg = "[account] " + loc + "`" + msg;
		// The priorities follow the android.util.Log levels 2 to 6, and only 6 ignores the debug
		// switch.
		switch (priority) {
		case 2:
			if (Logger.isDebugEnabled()) {
				Log.v("BrivoViaClient", msg);
			}
			break;
		case 3:
			if (Logger.isDebugEnabled()) {
				Log.d("BrivoViaClient", msg);
			}
			break;
		case 4:
			if (Logger.isDebugEnabled()) {
				Log.i("BrivoViaClient", msg);
			}
			break;
		case 5:
			if (Logger.isDebugEnabled()) {
				Log.w("BrivoViaClient", msg);
			}
			break;
		case 6:
			Log.e("BrivoViaClient", msg);
		}
	}
}
