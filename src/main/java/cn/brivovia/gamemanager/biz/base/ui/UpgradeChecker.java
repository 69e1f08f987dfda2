/*
 * Asks the server for a newer app version and drives the dialogs around that check. checkForUpdate
 * shows a loading dialog and sends the request. Both onRequestFinished and onRequestError pass the
 * result bundle to handleVersionResponse. That method stores the outcome in preferences and
 * broadcasts it. Two seconds later it posts UpgradeReadyRunnable, which starts UpgradeService or
 * shows the update dialog, or NoUpdateRunnable, which shows the up-to-date dialog. The
 * package-visible fields are shared with those runnables and callbacks, and one confirmDialog is
 * reused for both dialogs.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.net.api.NewVersionInfos;
import cn.brivovia.gamemanager.net.request.RequestFactory;
import cn.brivovia.gamemanager.system.service.UpgradeService;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class UpgradeChecker implements android.view.View.OnClickListener, cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener {

    public UpgradeChecker(Context context)
    {
        confirmDialog = null;
        loadingDialog = null;
        upgradeRequest = null;
        forceUpdate = false;
        this.context = context;
        app = BrivoViaClientApplication.instance();
    }

    // Lets the delayed runnable reach the private dialog method.
    static void callShowUpgradeDialog(UpgradeChecker checker, String description, String appUrl)
    {
        checker.showUpgradeDialog(description, appUrl);
    }

    /**
     * With no network, only a toast appears and no request is sent. Otherwise the flag is stored
     * before the request goes out, since UpgradeReadyRunnable reads it later to choose between the
     * dialog and a direct service start.
     */
    public void checkForUpdate(boolean forceUpdate)
    {
        if(NetworkStateHelper.getNetworkState() == NetworkState.UNAVAILABLE)
        {
            app.showAnimationsToast(app.getString(R.string.network_unavailable), null, 0, 0);
            return;
        } else
        {
            showLoading("\u6B63\u5728\u68C0\u67E5\u66F4\u65B0,\u8BF7\u7A0D\u5019...");
            this.forceUpdate = forceUpdate;
            requestVersion();
            return;
        }
    }

    /**
     * Sends the running app's versionCode and the Build.VERSION.SDK string, with this object as
     * listener. Any failure, such as a missing package entry, is printed and no request is sent.
     */
    private void requestVersion()
    {
        try
        {
            String versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            app.getRequestManager().execute(RequestFactory.createKeyValueRequest(Build.VERSION.SDK, versionCode), this);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void handleVersionResponse(Bundle bundle)
    {
        try
        {
            String newVersionInfosString;
            if (bundle != null)
                newVersionInfosString = bundle.getString(NewVersionInfos.newVersionInfosKey);
            else
                newVersionInfosString = null;

            JSONObject newVersionInfosJsonObject;
            // A null bundle, a missing string or the literal "{}" all mean no new version. Other
            // text is parsed, and text that is not valid JSON throws into the catch below.
            if (newVersionInfosString == null || newVersionInfosString.equals("{}"))
                newVersionInfosJsonObject = null;
            else
                newVersionInfosJsonObject = new JSONObject(newVersionInfosString);

            boolean fHaveNewVersion = false;
            if (newVersionInfosJsonObject != null && newVersionInfosJsonObject.length() > 0)
            {
                // Both keys are required: if either is absent, getString throws before anything is
                // posted, and the catch reports no update instead.
                String description = newVersionInfosJsonObject.getString("description");
                String appUrl = newVersionInfosJsonObject.getString("appUrl");
                fHaveNewVersion = true;
                SharedPreferences.Editor editor = BrivoViaClientApplication.instance().getPreferences().edit();
                editor.putInt("pref_old_version", BrivoViaClientApplication.appVersionCode).commit();
                // Waits two seconds on the main thread before acting, so the loading dialog stays
                // up that long after the response.
                TaskExecutor.postToMainDelayed(2000L, new UpgradeReadyRunnable(this, description, appUrl));
            } else {
				TaskExecutor.postToMainDelayed(2000L, new NoUpdateRunnable(this));
			}
            // Written on both the update and no-update paths, but skipped when an exception jumps
            // to the catch.
            BrivoViaClientApplication.instance().getPreferences().edit().putBoolean("pref_has_new_version", fHaveNewVersion).commit();
            BrivoViaClientApplication.instance().getMessagePump().sendMessage(MessageType.HAS_NEW_VERSION, Boolean.valueOf(fHaveNewVersion));
        }
        catch(Exception exception)
        {
            // Parsing or preference failures fall back to the up-to-date dialog after the same
            // two-second delay.
            exception.printStackTrace();
            TaskExecutor.postToMainDelayed(2000L, new NoUpdateRunnable(this));
        }
    }

    /**
     * Casts the context to MainActivity, so any other context fails here. The dialog is created
     * once and reused; only its message changes.
     */
    public void showLoading(String message)
    {
        if(loadingDialog == null)
            loadingDialog = new LoadingDialog((MainActivity)context);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Passes the download URL to UpgradeService as the "appUrl" extra, then shows a toast and
     * counts a statistics event tagged with the installed version name.
     */
    final void startUpgradeService(String appUrl)
    {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("appUrl", appUrl);
        context.startService(intent);
        BrivoViaClientApplication.instance().showAnimationsToast("\u542F\u52A8\u540E\u53F0\u4E0B\u8F7D...", null, 0, 0);
        StatReporter.getInstance().countStat((new StringBuilder("btn_selfupgrade`zcgxdhk`")).append(InstalledPackageUtil.getVersionName(context)).append("`").toString());
    }

    /**
     * Fills the shared confirmDialog for a new version. The URL is kept as its title tag, where
     * UpgradeDialogCallback reads it on the second button.
     */
    private void showUpgradeDialog(String description, String appUrl)
    {
        if(confirmDialog == null)
            confirmDialog = new MessageBox(context);
        confirmDialog.setTitleText("\u7248\u672C\u66F4\u65B0");
        confirmDialog.setFirstButtonText("\u53D6\u6D88");
        confirmDialog.setSecondButtonText("\u66F4\u65B0");
        confirmDialog.setMessageText(description);
        confirmDialog.setTitleTag(appUrl);
        confirmDialog.setCancelable(true);
        confirmDialog.setOnCancelListener(new UpgradeCancelListener(this));
        confirmDialog.setListener(new UpgradeDialogCallback(this));
        confirmDialog.showDialog(true, false);
    }

    /**
     * The abort listener is set only when this method creates the dialog; a dialog first made by
     * showUpgradeDialog keeps its cancel listener. The tag is cleared, so no earlier URL remains.
     */
    final void showLatestVersionDialog()
    {
        if(confirmDialog == null)
        {
            confirmDialog = new MessageBox(context);
            confirmDialog.setOnCancelListener(new UpgradeAbortListener(this));
        }
        confirmDialog.setListener(new UpgradeRejectCallback(this));
        confirmDialog.setTitleText("\u66F4\u65B0\u63D0\u793A");
        confirmDialog.setFirstButtonText("\u786E\u5B9A");
        confirmDialog.setMessageText("\u5DF2\u7ECF\u662F\u6700\u65B0\u7248\u672C!");
        confirmDialog.setTitleTag(null);
        confirmDialog.showDialog(false, false);
    }

    /**
     * Required by OnClickListener; clicks do nothing here.
     */
    @Override
    public void onClick(View view)
    {
    }

    /**
     * Only request type 1501 is handled; results of any other type are ignored.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData)
    {
        switch(request.getRequestType())
        {
            default:
                break;

            case 1501:
                handleVersionResponse(resultData);
                break;
        }
    }

    /**
     * Errors for type 1501 take the same path, so a null or empty bundle here ends in the
     * up-to-date dialog.
     */
    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode)
    {
        switch(request.getRequestType())
        {
            default:
                break;

            case 1501:
                handleVersionResponse(resultData);
                break;
        }
    }


    final Context context;
    MessageBox confirmDialog;
    LoadingDialog loadingDialog;
    HttpGet upgradeRequest;
    boolean forceUpdate;
    private BrivoViaClientApplication app;
}
