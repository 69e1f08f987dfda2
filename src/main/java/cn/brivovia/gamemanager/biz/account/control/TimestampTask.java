/*
 * TimerTask that, on each run, refreshes the login if LoginManager.needRefreshLogin(interval) says
 * so, and stamps lastSidTime only when the refresh succeeds.
 */
package cn.brivovia.gamemanager.biz.account.control;

import java.util.TimerTask;

final class TimestampTask extends TimerTask {
    
    final int interval;

    TimestampTask(int interval) {
        this.interval = interval;
    }

    @Override
    public void run() {
        if (LoginManager.needRefreshLogin(interval)) {
            boolean ret = LoginManager.refreshLogin();
            //更新
            if (ret) {
                LoginManager.lastSidTime = System.currentTimeMillis();
            }
        }
    }
}
