/*
 * Runs from promptAndInstall while pref_slient_prompt was still false, to decide whether to offer
 * silent install.
 */
package cn.brivovia.gamemanager.biz.install;

import android.os.Bundle;

import cn.brivovia.gamemanager.biz.util.InstallEnvironment;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

class SilentPromptTask implements Runnable {

    final DownloadRecord record;
    final InstallManager manager;

    SilentPromptTask(InstallManager manager, DownloadRecord record) {
        super();
        this.manager = manager;
        this.record = record;
    }

    @Override
    public void run() {
        boolean envOK = InstallEnvironment.canInstallSilently();
        boolean alwaysInstall = this.manager.app.getPreferences().getBoolean("silent_install", false);

        // Dialog 2 with the record is shown only when silent install is possible but not yet
        // enabled. Otherwise the record goes on to trySilentInstall, which picks silent install or
        // the system installer from the preference.
        if (envOK && !alwaysInstall) {
            Bundle dialogInfo = new Bundle();
            dialogInfo.putInt("dialog_id", 2);
            dialogInfo.putParcelable("download_record", record);
            PageNavigator.showDialog(2, dialogInfo);
        } else {
            TaskExecutor.post(new SilentPromptDelegate(this));
        }
    }
}
