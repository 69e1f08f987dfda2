/*
 * Fallback for an installed game when the installer request could not be sent. It compares the
 * signatures of the installed APK and the downloaded file and opens the system installer only when
 * they match; otherwise nothing happens.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;

class SignatureCheckTask implements Runnable {

    final InstallManager manager;
    final InstalledGameInfo info;
    final DownloadRecord record;

    SignatureCheckTask(InstallManager manager, InstalledGameInfo info, DownloadRecord record) {
        super();
        this.manager = manager;
        this.info = info;
        this.record = record;
    }

    @Override
    public void run() {


        if (manager.signaturesMatch(info.publicSourceDir, this.record.extraInfo)) {
            manager.startApkIntent(this.record.extraInfo);
        }
    }
}
