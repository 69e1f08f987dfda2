package cn.brivovia.gamemanager.system.service;

import android.os.Binder;

/**
 * The binder a client gets when it binds DownloadService; it holds the service.
 */
class DownloadBinder extends Binder {
    final DownloadService service;

    DownloadBinder(DownloadService service) {
        this.service = service;
    }
}
