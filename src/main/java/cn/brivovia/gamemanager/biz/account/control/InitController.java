/*
 * Checks free storage, then runs SDK initialization on a worker thread, one run at a time, and
 * reports the outcome through the callback. Internal space must be more than 2 MB. External space
 * is checked for more than 1 MB only when the card is mounted and writable. A lock-guarded flag
 * turns away calls made while a run is active. InitTask does the work and always ends in
 * onInitFinished, which clears the flag and reports success or failure from
 * SessionState.isSdkReady.
 */
package cn.brivovia.gamemanager.biz.account.control;

import android.os.Environment;

import java.io.File;

import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.ResultCode;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

/**
 * @description SDK初始化控制器
 */
public class InitController {

	private static final Object lock = new Object();
	
	private static boolean initializing = false;
	
	public static void init(final AccountCallback myListener) {

		// step1: 查看机身空间, SD空间是否满足应用运行
		final int internalMB = 2;
		AccountLog.debug("InitCtrl", "init", "应用机身存储剩余空间：" + SystemUtil.getInternalFreeMb() + "MB");
		if (!SystemUtil.hasEnoughInternalSpace(internalMB)) {
			myListener.hideLoading();
			myListener.onResult(ResultCode.FAIL, "手机内存不足，初始化失败");
			return;
		}
		
		boolean enoughSpace = true;
		File sdCardFile = Environment.getExternalStorageDirectory();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && sdCardFile.canWrite()) {
			final int externalMB = 1;
			if (!SystemUtil.hasEnoughExternalSpace(externalMB)) {
				enoughSpace = false;
			}
		}
		if (!enoughSpace) {
			myListener.hideLoading();
			myListener.onResult(ResultCode.FAIL, "SD卡空间不足，初始化失败");
			return;
		}
		
		
		// Initializing标示，防止重复进入
		synchronized (lock) {
			// A call made during a run returns without hideLoading or onResult, so only the first
			// caller's callback is answered.
			if (initializing) {
				return;
			}
			initializing = true;
		}
		
		// step2: 进入初始化流程
		Thread initThread = new Thread(new InitTask(myListener));
		initThread.start();
	}
	
	static void onInitFinished(final AccountCallback callback) {
		synchronized (lock) {
			initializing = false;
		}
		if (SessionState.isSdkReady) {
			callback.showLoading();
			SystemConfigCtrl.startAsyncSystemConfig();
			callback.hideLoading();
			callback.onResult(ResultCode.SUCC, "初始化成功");

		} else {
			callback.hideLoading();
			callback.onResult(ResultCode.FAIL, "初始化失败");
		}
		AccountLog.debug("InitCtrl", "init", "回调初始化接口执行完毕");
	}

}
