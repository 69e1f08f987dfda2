/*
 * Makes sure a debug log folder exists on external storage, then runs a shell command that
 * redirects logcat into a file named by the current millisecond time.
 */
package cn.brivovia.gamemanager.biz.debug;

import cn.brivovia.gamemanager.lib.shell.ShellHelper;

import java.io.File;

final class LogcatDumpTask implements Runnable {
    LogcatDumpTask() {
    }

    @Override
	public void run() {
		File dir = new File("/sdcard/brivoviaDebugLog/");
		// mkdirs is tried only when the folder is missing; if it fails, no command runs.
		if(dir.exists() || dir.mkdirs()){
			String cmd = "logcat > /sdcard/brivoviaDebugLog/" + System.currentTimeMillis() + ".log";
			new ShellHelper().commandRunner.exec(cmd);
		}
	}
}
