/*
 * Handles the result of an SMS-code login from SmsLoginDialog and wraps the request in a loading
 * dialog. On success it shows a toast, turns off auto login, pops pages for the pending requests
 * and reports LOGINED. Every failure path shows a toast, may post UI changes or switch pages, and
 * then reports UNLOGINED.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.ToastStatus;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class LoginCallback2 implements AccountCallback {
    final SmsLoginDialog page;
    final Dialog dialog;

    LoginCallback2(SmsLoginDialog page, Dialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onResult(Object callback, Object obj) {
        // Both arguments are cast without a check. The LoginInfo supplies the phone number in the
        // captcha branch and the resend branch.
        onLoginResult((SdkResponse) callback, (LoginInfo) obj);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(dialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(dialog);
    }

    public void onLoginResult(SdkResponse loginResult, LoginInfo result) {
        // A null response counts as a failure and leads to the no-response toast below.
        if ((loginResult != null) && (loginResult.isSuccess())) {
            SystemUtil.showToast("登录成功", ToastStatus.SUCCESS);
            LoginFacade.setAutoLoginAllowed(false);
            // The pop count is the component's pending request count, read at this moment.
            AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
        } else {
            if (loginResult == null) {
                SystemUtil.showToast("服务器无响应!");
            } else if ((loginResult.getCode() == 13) || (loginResult.getCode() == 12)) {
                // The captcha view is bound to the dialog's captcha section for the SmsCodeLogin
                // type. The LoginInfo must be non-null here because its phone number is read.
                CaptchaView smsRequest = new CaptchaView(page.captchaSection, result.getPhoneNumber(), LoginType.SmsCodeLogin);
                // SmsLoginSwitcher hides the SMS entry and shows this captcha on the UI thread.
                TaskExecutor.postOnUiThread(new SmsLoginSwitcher(this, smsRequest, result));
                if (loginResult.getCode() == 13) {
                    SystemUtil.showToast("请输入验证码!");
                } else {
                    SystemUtil.showToast("验证码输入错误!");
                }
            } else if (loginResult.getCode() == 137) {
                // Code 137 keeps the user on this page and only clears the SMS code field.
                TaskExecutor.postOnUiThread(new ClearPhoneRunnable(this));
                SystemUtil.showToast("短信验证码错误，请重新输入");
            } else if ((loginResult.getCode() == 139) || (loginResult.getCode() == 140)) {
                // For codes 139 and 140, a set disableSmsCode flag gives an "unavailable" toast.
                // Without the flag, the code reopens the send page with the phone number and shows
                // the server message.
                if (FlagStore.getFlag("disableSmsCode")) {
                    SystemUtil.showToast("很抱歉，手机号登录暂不可用");
                } else {
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, result.getPhoneNumber());
                    SystemUtil.showToast(loginResult.getMessage());
                }
            } else if (loginResult.getCode() == 13) {
                SystemUtil.showToast(loginResult != null ? loginResult.getMessage() : "服务器无响应!");
            } else {
                SystemUtil.showToast(loginResult != null ? loginResult.getMessage() : "登录频繁!");
            }
            // Runs after every failure branch, including a null response.
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
    }
}
