/*
 * Downloads an APK in the background and launches the system installer when done. doInBackground
 * fetches the first parameter's URL into _upgrade.apk in the upgrade directory through NetClient.
 * An UpgradeProgressListener turns byte counts into percentages and passes them through
 * publishDownloadProgress. onProgressUpdate then shows each percentage on the dialog's bar and
 * text. On success, onPostExecute dismisses the dialog, finishes the activity and starts the
 * install intent. On failure nothing further happens and the dialog stays.
 */
package cn.brivovia.gamemanager.biz.upgrade2;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.biz.base.ui.DownloadProgressDialog;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

import java.io.File;

public class ApkUpgradeTask extends AsyncTask<String, Long, Boolean> {

    private DownloadProgressDialog listener;

    private MainActivity activity;

    private File apkFile;

    public ApkUpgradeTask(MainActivity activity, DownloadProgressDialog listener) {
        this.activity = activity;
        this.listener = listener;
    }

    protected Boolean downloadApk(String... p) {
        Boolean flag;
        // execute must receive at least one string, since p[0] is read before the try block.
        String url = p[0];
        try {
            apkFile = new File(BusinessUtil.getUpgradeDir(activity), "_upgrade.apk");
            flag = NetClient.download(url, apkFile, new UpgradeProgressListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    protected void updateProgress(Long... progress) {
        // The dialog gets the percentage as an int, for example 42, and the text "42%".
        listener.setProgress(progress[0].intValue());
        listener.setMessage(progress[0] + "%");
    }

    protected void onDownloadComplete(Boolean result) {
        if (result) {
            listener.dismissIfShowing();
            activity.finish();
            installApk(apkFile);
        }
    }

    // Lets the download listener report progress, as publishProgress is protected.
    void publishDownloadProgress(Long... values) {
        publishProgress(values);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadApk(params);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadComplete(result);
    }

    private void installApk(File apkFile) {
        Uri path = Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes the view intent open the file with the package
        // installer.
        intent.setDataAndType(path, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
