/*
 * Routes LaunchMarketActivity messages: what 1 passes the LaunchInfo in obj, or null when obj is
 * null, to handleResult; what 2 calls showNetworkError; other codes are ignored.
 */
package cn.brivovia.gamemanager.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 处理 LaunchMarketActivity 的消息
 */
class LaunchMarketHandler extends Handler {

	final LaunchMarketActivity activity;

	LaunchMarketHandler(LaunchMarketActivity paramInt) {
		this.activity = paramInt;
	}

	/**
	 * 处理返回信息，message.obj为LaunchInfo。
	 */
	@Override
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 1:
			LaunchInfo info = null;
			if (paramMessage.obj != null) {
				info = (LaunchInfo) paramMessage.obj;
			}
			this.activity.handleResult(info);
			break;
		case 2:
			this.activity.showNetworkError();
			break;
		}

	}
}
