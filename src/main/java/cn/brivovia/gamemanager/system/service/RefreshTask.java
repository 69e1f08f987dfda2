/*
 * Moves queued downloads into the running set: while recordsByKey is empty, it takes the next key
 * from pendingKeys and hands that key's queued records, one by one, to addRecord.
 */
package cn.brivovia.gamemanager.system.service;

import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

import java.util.List;

/**
 * Starts the next queued game once no download is running; queued games run one after another.
 */
class RefreshTask implements Runnable {
    final DownloadService service;

    RefreshTask(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Emptiness is checked again after each key, so once addRecord leaves recordsByKey
        // non-empty the loop ends; a key with no queued list leads on to the next key.
        while (service.recordsByKey.isEmpty()) {
            String key = (String) service.pendingKeys.poll();
            if (key == null) {
                return;
            }
            List records = (List) service.queuedRecords.remove(key);
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    service.addRecord((DownloadRecord) records.get(i));
                }
            }
        }
    }
}
