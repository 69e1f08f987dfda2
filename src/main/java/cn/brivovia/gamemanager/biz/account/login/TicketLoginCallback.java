/*
 * Handles the result of a ticket login started by TicketLoginPage. onResult casts the SDK response
 * and the submitted LoginInfo and passes them to handleTicketResponse, while showLoading and
 * hideLoading open and close the page's loading dialog. On success all pending login pages are
 * popped, and outside web login the account manager opens. On failure the user is shown a captcha,
 * sent to SMS code login, or given a message toast. Every path ends by notifying the account state
 * as LOGINED or UNLOGINED.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;
import android.view.View;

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
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class TicketLoginCallback implements AccountCallback {

    final TicketLoginPage page;
    final Dialog dialog;

    TicketLoginCallback(TicketLoginPage page, Dialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    /**
     * The casts assume the caller passes an SdkResponse and the LoginInfo built in submitLogin;
     * any other types throw ClassCastException.
     */
    @Override
    public void onResult(Object result, Object params) {
        SdkResponse sdkResp = (SdkResponse) result;
        LoginInfo loginInfo = (LoginInfo) params;
        handleTicketResponse(sdkResp, loginInfo);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(this.dialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(this.dialog);
    }

    /** 处理快捷登录的响应结果 */
    public void handleTicketResponse(SdkResponse response, LoginInfo loginInfo) {
        String message;
        Logger.debug("zz ticket --response> response code = " + (response != null ? response.getCode() : "null"));
        // A null response counts as failure and falls through to the else branch.
        if (response != null && response.isSuccess()) {
            SystemUtil.showToast("登录成功", ToastStatus.SUCCESS);
            // 网页登录方式
            if (AccountComponent.getInstance().getLoginType() == LoginType.WEB_LOGIN) {
                // For web login, auto login is turned off before the pages close, and no new page
                // is opened.
                LoginFacade.setAutoLoginAllowed(false);
                // Passing the pending count pops every open login page at once.
                AccountComponent.getInstance().popPage(
                    AccountComponent.getInstance().getPendingRequests());
            } else {// 普通快捷登录成功
                AccountComponent.getInstance().popPage(
                    AccountComponent.getInstance().getPendingRequests());
                // The account manager opens only after the login pages are popped, so it is not
                // removed along with them.
                AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, null);
            }

            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
        } else {

            // Built on every failure and bound to the page's captchaLayout, but displayed only
            // through the runnables below.
            CaptchaView captchaView = new CaptchaView(this.page.captchaLayout,
                loginInfo.getPhoneNumber(), cn.brivovia.gamemanager.biz.account.sdk.LoginType.TicketLogin);
            // Going by the toasts, 13 asks for a captcha and 12 reports a wrong one; in both cases
            // the captcha is shown on the UI thread.
            if (response != null && (response.getCode() == 13 || response.getCode() == 12)) {
                TaskExecutor.runOnUiThread(new CaptchaPromptRunnable(this,captchaView));
                if (response.getCode() == 13) {
                    SystemUtil.showToast("请输入验证码!");
                } else {
                    SystemUtil.showToast("验证码输入错误!");
                }
            } else if (response != null && (response.getCode() == 139 || response.getCode() == 140)) {
                // On 139 or 140 the captcha is refreshed only if it is already on screen. After
                // that the user is moved to SMS code login, unless the disableSmsCode flag is set.
                if (this.page.captchaLayout.getVisibility() == View.VISIBLE) {
                    TaskExecutor.runOnUiThread(new CaptchaRefreshRunnable(this,captchaView));
                }
                boolean forbidden = FlagStore.getFlag("disableSmsCode");
                if (forbidden) {
                    SystemUtil.showToast("很抱歉，手机号登录暂不可用");
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("phonenum", loginInfo.getPhoneNumber());
                        // The SMS page receives the phone number with isNeedCaptcha set to false,
                        // packed as JSON.
                        params.put("isNeedCaptcha", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (forbidden) {
                        AccountComponent.getInstance().switchPage(
                            PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, params);
                    } else {
                        AccountComponent.getInstance().switchPage(
                        		PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, params);
                    }
                    // The server's own message is toasted after the page switch.
                    SystemUtil.showToast(response.getMessage());
                }

            } else {
                // A null response gets a fixed "no server response" toast; otherwise the server's
                // message is shown.
                if (response == null || response.getCode() == 13) {
                    message = response != null ? response.getMessage() : "服务器无响应!";
                } else {
                    message = response != null ? response.getMessage() : "登录频繁!";
                }
                SystemUtil.showToast(message);
            }
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        }
    }
}
