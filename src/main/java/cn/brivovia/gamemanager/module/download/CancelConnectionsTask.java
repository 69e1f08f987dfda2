/*
 * Runnable that goes through a download task's current connection list and disconnects each
 * request's HttpURLConnection, skipping requests with no connection. DownloadTask.pause schedules
 * it.
 */
package cn.brivovia.gamemanager.module.download;

import java.net.HttpURLConnection;

class CancelConnectionsTask implements Runnable {
    final DownloadTask task;

    CancelConnectionsTask(DownloadTask t) {
        task = t;
    }

    @Override
    public void run() {
        for (int i = 0; i < task.connections.size(); i++) {
            HttpURLConnection connection = ((DownloadRequest) task.connections.get(i)).connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
