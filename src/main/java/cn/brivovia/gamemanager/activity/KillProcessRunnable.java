package cn.brivovia.gamemanager.activity;

import android.os.Process;
import android.os.SystemClock;

/**
 * Ends the main process once the main activity has had time to finish (debug test page).
 */
class KillProcessRunnable implements Runnable {

    final MainActivity activity;

    KillProcessRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (!activity.isFinishing()) {
            SystemClock.sleep(50);
        }
        SystemClock.sleep(500);
        Process.killProcess(Process.myPid());
    }
}
