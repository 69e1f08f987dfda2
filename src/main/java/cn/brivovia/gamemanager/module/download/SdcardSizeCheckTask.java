/*
 * Runnable that logs a debug line and asks the application for its SD card size check, on whatever
 * thread runs it.
 */
package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.logging.Logger;

final class SdcardSizeCheckTask implements Runnable {
    final BrivoViaClientApplication application;

    SdcardSizeCheckTask(BrivoViaClientApplication app) {
        application = app;
    }

    @Override
    public void run() {
        Logger.debug(">>>> check sdcard size");
        application.requestSdCardSizeCheck();
    }
}
