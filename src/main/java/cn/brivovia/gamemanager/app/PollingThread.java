package cn.brivovia.gamemanager.app;

import android.os.SystemClock;

class PollingThread extends Thread {
    final BrivoViaClientApplication app;

    PollingThread(BrivoViaClientApplication app, String name) {
        super(name);
        this.app = app;
    }

    @Override
    public void run() {
        while (app.pollingEnabled) {
            try {
                app.poll();
                SystemClock.sleep(app.pollInterval.intValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
