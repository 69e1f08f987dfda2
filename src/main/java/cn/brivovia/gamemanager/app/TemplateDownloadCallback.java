/*
 * Listener for a template download. On completion it renames the temporary file to
 * .latest_template.zip in the app's files directory, and on error it deletes the file. Progress
 * events are ignored, and the result of renameTo is not checked.
 */
package cn.brivovia.gamemanager.app;

import java.io.File;

import cn.brivovia.gamemanager.api.network.DownloadListener;

class TemplateDownloadCallback implements DownloadListener {
    final TemplateUpdateTask task;
    final File f;

    TemplateDownloadCallback(TemplateUpdateTask task, File f) {
        this.task = task;
        this.f = f;
    }

    @Override
    public void onProgress(long numBytes, long totalBytes) {

    }

    @Override
    public void onComplete() {
        f.renameTo(new File(BrivoViaClientApplication.instance
            .getFilesDir().getAbsolutePath()
            + "/.latest_template.zip"));
    }

    @Override
    public void onError(Exception e) {
        f.delete();
    }
}
