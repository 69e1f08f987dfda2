/*
 * A thread that keeps requesting an SD card size check while sizeCheckReady stays true, sleeping
 * between checks for the number of milliseconds held in sdCardLock.
 */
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
        while (app.sizeCheckReady) {
            try {
                app.requestSdCardSizeCheck();
                SystemClock.sleep(app.sdCardLock.intValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
