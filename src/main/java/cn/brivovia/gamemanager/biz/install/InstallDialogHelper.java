/*
 * Prompts the user to install the Google framework after a package is installed, when that package
 * needs it and the framework is missing. scheduleCheck hands a PackageCheckTask to the
 * TaskExecutor. That task checks for the framework and then calls showInstallDialog, which looks
 * up the game id and opens the message box.
 */
package cn.brivovia.gamemanager.biz.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.brivovia.gamemanager.activity.MessageBoxActivity;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.GoogleFrameworkUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

import java.io.File;

public class InstallDialogHelper {

    public static void scheduleCheck(Context context, String pkgName) {
        TaskExecutor.execute(new PackageCheckTask(context, pkgName));
    }

    static void showInstallDialog(Context context, String packageName) {
        // 检测到需要安装 GMS 弹框进行提示
        if (GoogleFrameworkUtils.isNeedInstall(context, packageName)) {
            // The game id is found by matching package name, version code and APK file size
            // against a download record. If no record matches or any step throws, it stays empty
            // and the dialog is still shown, because the two steps have separate try blocks.
            String gameId = "";
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                File file = new File(pkgInfo.applicationInfo.sourceDir);
                if (file.exists()) {
                    DownloadDao downloadDao = ServiceLocator.get(DownloadDao.class);
                    DownloadRecord record = downloadDao.getAppRecordByVersion(pkgInfo.packageName, pkgInfo.versionCode, file.length());
                    if (record != null) {
                        gameId = String.valueOf(record.gameId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Intent intent = new Intent(context, MessageBoxActivity.class);
                String label = GoogleFrameworkUtils.getAppLabel(context, packageName);

                intent.putExtra("dialog_id", 1);
                intent.putExtra("extra_pkg_label", label);
                intent.putExtra("extra_pkg_game_id", gameId);
                // NEW_TASK is needed because the activity is started from the application context,
                // which is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                context.getApplicationContext().startActivity(intent);
                StatReporter.getInstance().countStatFields("btn_googleframeworkbox", "a", packageName, gameId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
