/*
 * Forwards a lottery-state request to the app message pump once the main screen reports ready.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.os.SystemClock;
import android.webkit.WebView;

import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONObject;

final class LotteryStateTask implements Runnable {

	final JSONObject params;
	final WebView view;
	
	LotteryStateTask(JSONObject params, WebView view) {
		this.params = params;
		this.view = view;
	}
	
	@Override
	public void run() {
		
		// 等待主界面就绪
		while (!MainActivity.mainReady){
			SystemClock.sleep(50);
		}
		
		final BrivoViaClientApplication app = BrivoViaClientApplication.instance();
		
		// The message carries the raw params, argument 3 and the requesting view.
		app.getMessagePump().sendMessageArgs(MessageType.LOTTERY_STATE, params, 3, view);
	}

}
