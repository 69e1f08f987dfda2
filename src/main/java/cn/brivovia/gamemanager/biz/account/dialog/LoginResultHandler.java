/*
 * Receives the outcome of a ticket login started by TicketLoginDialog.submitLogin, and shows or
 * hides the loading dialog around the request. On success it shows a toast, disables auto login
 * through LoginFacade, pops the page stack and reports LOGINED. Every failure ends by reporting
 * UNLOGINED, after a reaction chosen by response code: 12 and 13 put the dialog into captcha mode,
 * 139 and 140 send the user to SMS code login unless the disableSmsCode flag is set, a null
 * response shows a no-response toast, and any other code shows the server message.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.ToastStatus;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultHandler implements AccountCallback {

    final TicketLoginDialog owner;
    final Dialog loadingDialog;

    LoginResultHandler(TicketLoginDialog ticketlogindialog1, Dialog dialog) {
        owner = ticketlogindialog1;
        loadingDialog = dialog;
    }

    @Override
    public void onResult(Object obj, Object obj1) {
        handleLoginResult((SdkResponse) obj, (LoginInfo) obj1);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(loadingDialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(loadingDialog);
    }

    public void handleLoginResult(SdkResponse response, LoginInfo loginRequest) {
        if (response == null || !response.isSuccess()) {
            // The captcha view is built on every failure but is passed on only for codes 12 and
            // 13.
            CaptchaView verifierView = new CaptchaView(owner.captchaLayout, loginRequest.getPhoneNumber(), LoginType.TicketLogin);
            if (response != null && (response.getCode() == 13 || response.getCode() == 12)) {
                // The view changes are posted through TaskExecutor instead of being made here. The
                // toast then tells 13 (a captcha is needed) apart from 12 (the entered captcha was
                // wrong).
                TaskExecutor.post(new CaptchaPromptTask(this, verifierView, loginRequest));
                if (response.getCode() == 13) {
                    SystemUtil.showToast("请输入验证码!");
                } else {
                    SystemUtil.showToast("验证码输入错误!");
                }
            } else {
                if (response != null && (response.getCode() == 139 || response.getCode() == 140)) {
                    boolean flag = FlagStore.getFlag("disableSmsCode");
                    if (flag) {
                         SystemUtil.showToast("很抱歉，手机号登录暂不可用");
                    } else {
                        // Parameters for the SMS code page are the phone number and no captcha
                        // requirement. A JSONException is only logged, and the page is switched
                        // anyway.
                        JSONObject params = new JSONObject();
                        try {
                            params.put("phonenum", loginRequest.getPhoneNumber());
                            params.put("isNeedCaptcha", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Inside this else branch flag is false, so the switch below always goes
                        // to PAGE_ID_ACCOUNT_SMSCODE_SEND.
                        if (flag) {
                            AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, params);
                        } else {
                            AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, params);
                        }
                        SystemUtil.showToast(response.getMessage());
                    }
                } else {
                    // Code 13 is handled above, so a non-null response shows its own message here
                    // and a null response shows the fixed no-response text.
                    if (response != null && response.getCode() != 13) {
                        SystemUtil.showToast(response != null ? response.getMessage() : "登录频繁!");
                    } else {
                        SystemUtil.showToast(response != null ? response.getMessage() : "服务器无响应!");
                    }
                }
            }
            // UNLOGINED is reported after the captcha case too, so listeners see the user as still
            // logged out while the dialog waits for a captcha.
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
        } else {
            SystemUtil.showToast("登录成功", ToastStatus.SUCCESS);
            // Auto login is disabled before the page holding the pending requests is popped and
            // LOGINED is reported.
            LoginFacade.setAutoLoginAllowed(false);
            AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
            AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
        }
    }
}
