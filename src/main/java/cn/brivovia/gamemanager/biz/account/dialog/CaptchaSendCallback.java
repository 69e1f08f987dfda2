/*
 * Handles the outcome of the SMS-code send request that SmsCodeSendDialog.submit starts, and shows
 * and hides a loading dialog around that request. On success it posts a page-switch message that
 * carries the phone number, so the SMS login page opens with it. On codes 12 or 13 it schedules
 * CaptchaShowRunnable on the UI thread to reveal the captcha section and shows a captcha prompt
 * toast. Every other code ends in a toast with the server message.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * Callback for the send request from SmsCodeSendDialog. It keeps the phone that was validated at
 * submit time.
 */
class CaptchaSendCallback implements AccountCallback {
    /**
     * Owning page, whose event bus and captcha layout are used when the result arrives.
     */
    final SmsCodeSendDialog page;
    final Dialog dialog;
    final String phone;

    CaptchaSendCallback(SmsCodeSendDialog page, Dialog dialog, String phone) {
        this.page = page;
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onResult(Object callback, Object data) {
        // The first argument is cast to SdkResponse without a check, so any other type throws
        // ClassCastException.
        onSendSmsResult((SdkResponse) callback, data);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(dialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(dialog);
    }

    public void onSendSmsResult(SdkResponse result, Object data) {
        if (result.isSuccess()) {
            page.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_SMSCODE_LOGIN_DIALOG, phone), 3);
        } else {
            // Binds the page's captcha layout and the stored phone with the SendSmsCode type; only
            // the 12/13 branch hands it on.
            CaptchaView smsRequest = new CaptchaView(page.captchaLayout, phone, LoginType.SendSmsCode);
            if ((result.getCode() == 13) || (result.getCode() == 12)) {
                // The view changes are posted to the UI thread, while the toast below is shown
                // straight from this callback.
                TaskExecutor.postOnUiThread(new CaptchaShowRunnable(this, smsRequest));
                if (result.getCode() == 13) {
                    SystemUtil.showToast("请输入验证码!");
                } else {
                    SystemUtil.showToast("验证码输入错误!");
                }
            } else if ((result.getCode() == 20) || (result.getCode() == 22) || (result.getCode() == 24)) {
                SystemUtil.showToast(result != null ? result.getMessage() : "请求短信验证码过于频繁，请稍后再试");
            } else if ((result.getCode() == 21) || (result.getCode() == 23)) {
                SystemUtil.showToast(result != null ? result.getMessage() : "坑爹啊，发送超过限制!");
            } else {
                SystemUtil.showToast(result != null ? result.getMessage() : "发送失败!");
            }
        }
    }
}
