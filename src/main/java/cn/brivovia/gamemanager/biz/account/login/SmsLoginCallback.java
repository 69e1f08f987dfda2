/*
 * Handles the result of the SMS-code login started by SmsCodeLoginPage.submitLogin. showLoading
 * and hideLoading toggle the page's loading dialog, and onResult casts its arguments to
 * SdkResponse and LoginInfo. Success closes the page and reports LOGINED; every failure shows a
 * message or acts on the page according to the result code, then reports UNLOGINED.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;

import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.LoginType;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.ToastStatus;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class SmsLoginCallback implements AccountCallback {
    final SmsCodeLoginPage page;
    final Dialog dialog;

    SmsLoginCallback(SmsCodeLoginPage page, Dialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onResult(Object result, Object loginInfo) {
        onLoginResult((SdkResponse) result, (LoginInfo) loginInfo);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(dialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(dialog);
    }

    public void onLoginResult(SdkResponse result, LoginInfo loginInfo) {
        // A null result counts as failure and is handled before any code is read.
        if (result != null && result.isSuccess()) {
            // Login successfully
            SystemUtil.showToast("登录成功", ToastStatus.SUCCESS);

            // For web logins, auto-login is turned off and only the page is popped; other login
            // types pop it and open the account manager page.
            if (AccountComponent.getInstance().getLoginType() == LoginType.WEB_LOGIN) {
                LoginFacade.setAutoLoginAllowed(false);
                AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
            } else {
                AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
                AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, null);
            }
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
        } else {
            if (result == null) {
                SystemUtil.showToast("服务器无响应!");
            } else if (result.getCode() == 13 || result.getCode() == 12 ) {
                // Codes 12 and 13 build a captcha view on the login page's captchaLayout for the
                // same phone, so loginInfo must be non-null here; while that layout is shown,
                // submitLogin requires a captcha.
                CaptchaView captchaView = new CaptchaView(page.captchaLayout, loginInfo.getPhoneNumber(),
                        cn.brivovia.gamemanager.biz.account.sdk.LoginType.SmsCodeLogin);
                TaskExecutor.post(new CaptchaRefreshTask(this, captchaView));
                if (result.getCode() == 13) {
                    SystemUtil.showToast("请输入验证码!");
                } else {
                    SystemUtil.showToast("验证码输入错误!");
                }
            } else if (result.getCode() == 137) {
                // Code 137 empties the SMS code field so a new code can be typed.
                TaskExecutor.post(new ClearSmsCodeTask(this));
                SystemUtil.showToast("短信验证码错误，请重新输入");
            } else if (result.getCode() == 139 || result.getCode() == 140) {
                // For codes 139 and 140, a set disableSmsCode flag only produces a toast;
                // otherwise the user is sent to SmsCodeSendPage with the phone as a plain String,
                // which just fills its phone field.
                if (FlagStore.getFlag("disableSmsCode")) {
                    SystemUtil.showToast("很抱歉，手机号登录暂不可用");
                } else {
                    // switch to the sms code send page
                    AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, loginInfo.getPhoneNumber());
                    SystemUtil.showToast(result.getMessage());
                }
            } else if (result.getCode() != 13) {
                // Any other code shows the server's message.
                SystemUtil.showToast(result != null ? result.getMessage() : "登录频繁!");
            } else {
                SystemUtil.showToast(result != null ? result.getMessage() : "服务器无响应!");
            }
            // Runs after every failure branch, including the captcha and resend cases.
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
    }
}
