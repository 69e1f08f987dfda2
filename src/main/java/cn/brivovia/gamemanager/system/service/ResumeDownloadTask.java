package cn.brivovia.gamemanager.system.service;

import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

import java.util.List;

/**
 * Starts one game's download again from its stored records, the game's apk and its data packets
 * (message 20003 and the restore of pending downloads reach it through resumeDownloadInternal).
 * A queued game leaves the queue.
 */
class ResumeDownloadTask implements Runnable {
    final DownloadService service;
    final int gameId;
    final String pkgName;

    ResumeDownloadTask(DownloadService service, int gameId, String pkgName) {
        this.service = service;
        this.gameId = gameId;
        this.pkgName = pkgName;
    }

    @Override
    public void run() {
        String key = BusinessUtil.combineIdAndKey(gameId, pkgName);
        service.pendingKeys.remove(key);
        service.queuedRecords.remove(key);

        DownloadRecord appRecord = service.downloadDao.getAppRecord(gameId, pkgName);
        if (appRecord != null) {
            service.addRecord(appRecord);
        }
        List packets = service.downloadDao.getAllPacketRecords();
        if (packets != null) {
            for (int i = 0; i < packets.size(); i++) {
                DownloadRecord packet = (DownloadRecord) packets.get(i);
                if (packet.gameId == gameId && pkgName != null && pkgName.equals(packet.packageName)) {
                    service.addRecord(packet);
                }
            }
        }
    }
}
