/*
 * Downloads an update APK on a background thread, then on the UI thread either opens the package
 * installer or shows a failure notification, and stops the owning service either way. The task
 * shares the service's notification and notificationLayout with UpgradeProgressListener, which
 * changes them while the download runs. showResult then rewrites those fields and reposts the
 * notification under the same id 0. apkFile is set in downloadApk before onPostExecute reads it.
 */
package cn.brivovia.gamemanager.system.service;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

import java.io.File;

class DownloadTask extends AsyncTask {

    private File apkFile;
    final UpgradeService service;

    DownloadTask(UpgradeService service) {
        this.service = service;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first element is used as the download URL.
        return downloadApk((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((String[]) values);
    }

    // Lets the download listener publish progress, since publishProgress is protected
    void reportProgress(String... values) {
        publishProgress(values);
    }

    protected Boolean downloadApk(String... urls) {
        // An empty array throws here, outside the try, so it is not turned into a false result.
        String url = urls[0];
        Boolean result;
        try {
            // The fixed file name means each run overwrites the previous download in the upgrade
            // directory.
            apkFile = new File(BusinessUtil.getUpgradeDir(service), "_upgrade.apk");
            // The listener is given this task so it can reach the service's notification and
            // publish progress through reportProgress.
            result = NetClient.download(url, apkFile, new UpgradeProgressListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from getUpgradeDir, becomes a failed result instead of
            // ending the task.
            result = false;
        }
        return result;
    }

    protected void updateProgress(String... values) {
    }

    protected void showResult(Boolean success) {
        try {
            if (success) {
                Uri uri = Uri.fromFile(apkFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意加上FLAG_ACTIVITY_NEW_TASK参数,否则在非activity中startActivity会出错
                // Defaults are replaced, not merged, so only sound is applied to the completion
                // notice.
                service.notification.defaults = Notification.DEFAULT_SOUND;
                service.notification.tickerText = service.getString(R.string.app_name)
                        + service.getString(R.string.mygame_download_manager_state_completed);
                service.notification.icon = R.drawable.notification_icon;
                // OR keeps any flags already on the shared notification while making it dismiss
                // itself on tap.
                service.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                service.notificationLayout.text2 = "下载完成";
                service.notificationLayout.text2Visibility = View.GONE;
                service.notificationLayout.progressVisibility = View.GONE;
                service.notificationLayout.text1Visibility = View.GONE;
                service.notification.contentView = service.notificationLayout.buildRemoteViews();
                // Id 0 is the same id the progress listener posts under, so this replaces the
                // progress notification.
                BrivoViaClientApplication.instance().getNotificationManager().notify(0, service.notification);
                // The notification is posted before the installer opens, so it appears even if
                // startActivity throws.
                service.startActivity(intent);
            } else {
                //下载失败
                service.notification.tickerText = service.getString(R.string.upgrade_failed, service.getString(R.string.app_name));
                service.notification.icon = R.drawable.notification_icon;
                service.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                service.notificationLayout.text2 = "下载失败";
                service.notificationLayout.text2Visibility = View.GONE;
                service.notificationLayout.progressVisibility = View.GONE;
                service.notificationLayout.text1Visibility = View.GONE;
                service.notification.contentView = service.notificationLayout.buildRemoteViews();
                BrivoViaClientApplication.instance().getNotificationManager().notify(0, service.notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both branches and after any caught exception, so the service stops once
            // the result is handled.
            service.stopSelf();
        }
    }
}
