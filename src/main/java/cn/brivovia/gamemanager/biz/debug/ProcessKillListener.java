/*
 * Testing click handler that ends the app's own process at once by passing its pid to killProcess.
 */
package cn.brivovia.gamemanager.biz.debug;

import android.view.View;

/**
 * 进程杀死测试代码的监听器
 */
class ProcessKillListener implements View.OnClickListener {
    final TestSettingsPage owner;
    ProcessKillListener(TestSettingsPage page) {
        owner = page;
    }
	@Override
	public void onClick(View v) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
