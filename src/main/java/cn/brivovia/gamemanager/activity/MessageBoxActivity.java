/*
 * Shows dialogs requested by other components. Each intent with a "dialog_id" extra is kept in
 * pendingIntent and displayed through the activity's managed dialog calls. onCreateDialog builds
 * dialog 1, a download prompt, or dialog 2, a silent-install confirmation. onPrepareDialog applies
 * per-showing content and listeners before every display. Request id 2301 hands its result key to
 * a GameDetailLoadTask run by TaskExecutor.
 */
package cn.brivovia.gamemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.ConfirmDialog;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.net.api.GameInfoObject;

/**
 * MessageBox宿主Activity，根据Intent传递的信息弹出对应的对话框
 */
public class MessageBoxActivity extends Activity implements RequestListener {
    /**
     * 待处理的Intent
     */
    Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * 分发Intent
     * 
     * @param intent
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Any non-null intent replaces pendingIntent, even one without dialog_id that shows
            // nothing.
            this.pendingIntent = intent;
            int dialogId = intent.getIntExtra("dialog_id", -1);
            if (dialogId != -1) {
                showDialog(dialogId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The base implementation forwards to onCreateDialog(int) below, where both dialogs are
        // built.
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once per id and reused, so values that change with each
        // intent are applied here before every showing.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 1:
                ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
                String msgFormat = "%s可能需要谷歌官方插件才能正常运行，建议立即下载安装。";
                // Read from the latest pendingIntent; a non-empty label such as "X" becomes "《X》"
                // at the start of the message, and an empty or missing one leaves the sentence
                // without a name.
                String extra_label = pendingIntent.getStringExtra("extra_pkg_label");
                if (TextUtils.isEmpty(extra_label)) {
                    extra_label = "";
                } else {
                    extra_label = String.format("《%s》", extra_label);
                }
                confirmDialog.setMessageText(String.format(msgFormat, extra_label));
                break;
            case 2:
                // Reported each time dialog 2 is shown, not only when it is first built.
                StatBuilder.report(null, "btn_silentinstalldialog", "scxz_jmaz", null, null);
                final MessageBox silentInstallDialog = (MessageBox) dialog;
                final BrivoViaClientApplication application = BrivoViaClientApplication.instance();
                // The dismiss listener and button callback are reattached on every showing, each
                // given this activity and the application instance.
                silentInstallDialog.setOnDismissListener(new MessageBoxDismissListener(this, application));
                silentInstallDialog.setListener(new SilentInstallCallback(this, application));
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 1 and 2 return null.
        Dialog dlg = null;
        switch (id) {
        /**
         * 游戏下载提示框
         */
            case 1: {
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                dlg = confirmDialog;
                confirmDialog.setTitleText(getString(R.string.ng_prompt));
                confirmDialog.setFirstButtonText(getString(R.string.open_detail));
                confirmDialog.setSecondButtonText(getString(R.string.download_now));
                confirmDialog.setCancelable(true);
                confirmDialog.setCheckBoxVisible(false);
                // Dialog 1 gets its dismiss finisher and button callback once at creation, since
                // both need only this activity.
                confirmDialog.setOnDismissListener(new MessageBoxDismissFinisher(this));
                confirmDialog.setListener(new GameDownloadCallback(this));
            }
                break;
            /**
             * 静默安装确认框
             */
            case 2: {
                MessageBox silentInstallDialog = new MessageBox(this);
                dlg = silentInstallDialog;
                silentInstallDialog.setTitleText(getString(R.string.slient_install_dialog_title));
                silentInstallDialog.setColoredMessage(
                        getString(R.string.slient_install_dialog_content),
                        20, R.color.light_black2);
                silentInstallDialog.setFirstButtonText(getString(R.string.slient_install_dialog_cancel));
                silentInstallDialog.setSecondButtonText(getString(R.string.slient_install_dialog_ok));
                silentInstallDialog.setCheckBoxVisible(false);
            }
                break;
        }
        return dlg;
    }

    final void openMainWithDetailRequest() {
        // This activity is not finished here.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("request", "request_gsf_detail");
        startActivity(intent);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestId()) {
            case 2301:
                // Only id 2301 is handled; the string stored under GameInfoObject.gameInfoKey is
                // passed to a GameDetailLoadTask run by TaskExecutor rather than used in this
                // callback.
                String gameInfoKey = resultData.getString(GameInfoObject.gameInfoKey);
                TaskExecutor.execute(new GameDetailLoadTask(this, gameInfoKey));
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
    }
}
