/*
 * Receives the outcome of a password change request. It shows and hides the loading dialog around
 * the request. On success it confirms the change and then returns to the account manager page; on
 * failure it reports the error and may ask for a manual login.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.ToastStatus;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class ChangePasswordCallback implements AccountCallback {
    final ChangePasswordPage page;
    final Dialog loadingDialog;

    ChangePasswordCallback(ChangePasswordPage changePasswordPage, Dialog loadingDialog2) {
        page = changePasswordPage;
        loadingDialog = loadingDialog2;
    }

    @Override
    public void onResult(Object response, Object loginInfo) {
        // Both generic arguments are cast, so a callback fed other types fails here with
        // ClassCastException.
        handleResult((SdkResponse) response, (LoginInfo) loginInfo);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(loadingDialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(loadingDialog);
    }

    public void handleResult(SdkResponse response, LoginInfo loginInfo) {
        if (response.isSuccess()) {
            // The success toast is posted to the UI thread, and the page switch is posted with a
            // 2500 delay so the toast is seen before the account manager page replaces this one.
            TaskExecutor.runOnUiThread(new ShowChangeSuccessToast(this));

            TaskExecutor.postDelayed(2500L, new NavigateToAccountManager(this));
        } else {
            SystemUtil.showToast(
                    (response != null) ? response.getMessage() : "修改密码失败",
                    ToastStatus.ERROR);
            // After the error toast, code 11 also starts a manual login through the account
            // component; other codes only show the toast.
            if (response.getCode() == 11) {
                AccountComponent.getInstance().manualLogin();
            }
        }
    }
}
