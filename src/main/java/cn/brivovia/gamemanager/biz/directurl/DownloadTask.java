/*
 * Runs a one-shot direct download for a game id. start builds a task and hands queryAndDownload to
 * TaskExecutor.execute. queryAndDownload first looks for a local download record; if one exists,
 * it only posts a toast saying the game is downloading. Otherwise it posts a closable progress
 * dialog through TaskExecutor.runOnUiThread and sends a pair request with this task as listener. A
 * finished request of type 2301 is parsed by ParseDownloadInfoRunnable, which then calls
 * downloadFromInfo. The cancelled flag, set by the dialog's cancel listener or dismiss callback,
 * suppresses the later toast and the download start.
 */
package cn.brivovia.gamemanager.biz.directurl;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.SingleButtonDialog;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.net.api.GameInfoObject;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DownloadTask implements RequestListener {

    private SingleButtonDialog progressDialog;

    private Context context;

    /**
     * Once true, it stays true for this task. It is read only in showDownloadingToast and
     * downloadFromInfo, after the dialog has been dismissed.
     */
    private boolean cancelled = false;

    /**
     * DownloadInfoCallback reads it for its stat key, and findDownloadRecord parses it as an int.
     */
    String gameId = null;

    /**
     * Chooses which stat key DownloadInfoCallback counts.
     */
    boolean fromRecommend = false;

    /**
     * Private, so start is the only way to create and run a task.
     */
    private DownloadTask(Context context, String gameId, boolean from) {
        this.gameId = gameId;
        this.context = context;
        this.fromRecommend = from;
    }

    public static void start(Context ctx, String gameId, boolean from) {
        Logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        new DownloadTask(ctx, gameId, from).execute();
    }

    public void showProgress(String message) {
        // Created lazily so the cancel listener and dismiss callback are attached only once. Later
        // calls only change the text and show the dialog again.
        if (progressDialog == null) {
            progressDialog = new SingleButtonDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DownloadCancelListener(this));
            progressDialog.setDismissCallback(new DownloadDialogCallback(this));
        }

        progressDialog.setButtonText("关闭");
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    final void onCancelled() {
        markCancelled();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Also reached through DownloadDialogCallback. It always returns true.
     */
    final boolean markCancelled() {
        cancelled = true;
        return true;
    }

    public void execute() {
        TaskExecutor.execute(new QueryDownloadRunnable(this));
    }

    final void queryAndDownload() {
        // A null record, including the case where gameId is not a number, falls through to the
        // network request.
        DownloadRecord dr = findDownloadRecord();

        if (dr != null) {
            String title = dr.gameName;
            TaskExecutor.runOnUiThread(new DownloadingToastRunnable(this, title));
            Logger.debug("feiNull");
        } else {
            Logger.debug("Null");
            TaskExecutor.runOnUiThread(new ShowLinkProgressRunnable(this));

            StringBuilder sb = new StringBuilder();
            // URLEncoder encodes "|" as "%7C", so gameId "123" gives the value "gid%7C123".
            sb.append("gid").append(URLEncoder.encode("|")).append(gameId);
            BrivoViaClientApplication
                    .instance()
                    .getRequestManager()
                    .sendRequest(
                            RequestFactory.createPairRequest("1", sb.toString()), this);
        }
    }

    final void showLinkProgress() {
        try {
            showProgress("链接下载资源中...");
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    final void showDownloadingToast(String msg) {
        // The dialog is dismissed even after cancellation. dismissProgress does nothing when no
        // dialog exists, as on the record-found path.
        dismissProgress();
        if (!cancelled) {
            BrivoViaClientApplication.instance().showAnimationsToast((msg == null ? "" : msg) + "正在下载中", null, 0, 0);
        }
    }

    private DownloadRecord findDownloadRecord() {
        DownloadRecord recordIgnoresDeleted = null;
        try {
            int gid = Integer.parseInt(gameId);
            DownloadDao downloadDao = ServiceLocator.getService(DownloadDao.class);
            recordIgnoresDeleted = downloadDao.getAppRecordByGameId(gid);

        } catch (Exception e) {
            // A non-numeric gameId or a failed lookup is printed and yields null.
            e.printStackTrace();
        }
        return recordIgnoresDeleted;
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {

    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            // Only request type 2301 is handled. Its game-info string is parsed in a task handed
            // to TaskExecutor.execute.
            case 2301:
                String gameInfo = resultData.getString(GameInfoObject.gameInfoKey);
                TaskExecutor.execute(new ParseDownloadInfoRunnable(this, gameInfo));
                break;
        }
    }


    void downloadFromInfo(JSONObject info) {
        // The dialog is closed in every case. The download starts only if the task was not
        // cancelled through the dialog.
        dismissProgress();
        if (!cancelled) {
            if (info != null) {
                DownloadTasks.startTaskWithCallback(null, info, true, new DownloadInfoCallback(this));
            } else {
                BrivoViaClientApplication.instance().showAnimationsToast("启动下载任务失败", null, 0, 0);
            }
        }
    }
}
