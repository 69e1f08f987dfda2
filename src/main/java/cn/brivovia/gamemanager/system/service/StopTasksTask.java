/*
 * Pauses the running records and then the queued ones, clearing the pending key order between the
 * two passes, and calls stopSelf last when isStopSelf is set.
 */
package cn.brivovia.gamemanager.system.service;

/**
 * Pauses every running and queued download; stops the service afterwards when asked to.
 */
class StopTasksTask implements Runnable {
    final DownloadService service;
    final boolean isStopSelf;
    final boolean isNoWifi;

    StopTasksTask(DownloadService service, boolean isStopSelf, boolean isNoWifi) {
        this.service = service;
        this.isStopSelf = isStopSelf;
        this.isNoWifi = isNoWifi;
    }

    @Override
    public void run() {
        service.pauseRecords(service.recordsByKey, isStopSelf, isNoWifi);
        // With pendingKeys empty, a later RefreshTask polls null at once and returns, so no paused
        // queued record is started again.
        service.pendingKeys.clear();
        service.pauseRecords(service.queuedRecords, isStopSelf, isNoWifi);
        if (isStopSelf) {
            service.stopSelf();
        }
    }
}
