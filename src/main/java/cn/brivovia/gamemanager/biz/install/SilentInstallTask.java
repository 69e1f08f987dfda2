/*
 * Decides on silent install for a game that is already installed, off the caller's thread, by
 * comparing the installed APK's signature with the downloaded file's. A match continues with
 * startSilentInstall. A mismatch drops silent install and either hands over to the normal
 * installer flow or only resets the state.
 */
package cn.brivovia.gamemanager.biz.install;

import android.os.Parcelable;

import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;

class SilentInstallTask implements Runnable {

    final InstallManager manager;
    final DownloadRecord record;
    final InstalledGameInfo info;

    SilentInstallTask(InstallManager manager, DownloadRecord record, InstalledGameInfo info) {
        super();
        this.manager = manager;
        this.record = record;
        this.info = info;
    }

    @Override
    public void run() {
        BackProcMessenger.sendParcelable(MessageType.PACKAGE_START_SILENT_INSTALL.ordinal(), this.record);
        // Uses the error-notification builder with no retry action as a status notice; it shares
        // its id with the installing notification that startSilentInstall posts, which replaces
        // it.
        this.manager.showErrorNotification(this.record.gameName + " 正在检查安装包", "正在检查安装包...", BusinessUtil.combineIdAndKey(this.record.gameId, this.record.packageName).hashCode(), this.record, false);
        boolean isSameSignature = manager.signaturesMatch(this.info.publicSourceDir, this.record.extraInfo);
        if (isSameSignature) {
            manager.startSilentInstall(this.record);
        } else {
            boolean isSuc = BackProcMessenger.sendParcelable(-1, (Parcelable) null);
            if (isSuc) {
                // Passing false for launchInstaller means the installer request carries
                // should_check_sign false.
                manager.cancelInstallState(this.record, false, isSameSignature);
            } else {
                this.manager.app.getNotificationManager().cancel(BusinessUtil.combineIdAndKey(this.record.gameId, this.record.packageName).hashCode());
                this.manager.recordStore.updateAppRecord(this.record.gameId, this.record.packageName, -1L, -1L, 3);
            }
        }
    }
}
