/*
 * Handles the result of a request to send an SMS code to one phone number. showLoading and
 * hideLoading show and dismiss the dialog passed in, and onResult casts the success object to
 * SdkResponse before handing it to handleSendResult. On success the presenter's event bus is asked
 * to switch to the SMS-code login page, carrying the phone number. On failure the response code
 * decides between a captcha prompt and a toast.
 */
package cn.brivovia.gamemanager.biz.account.login;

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

class SmsCodeCallback implements AccountCallback {

    final SmsCodeSendPage presenter;

    final String phone;
    final Dialog dialog;

    SmsCodeCallback(SmsCodeSendPage presenter, Dialog dialog, String phone) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onResult(Object successData, Object failedData) {
        handleSendResult((SdkResponse) successData, failedData);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(dialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(dialog);
    }

    /**
     * resp is dereferenced first, so it must be non-null. Codes 13 and 12 post a CallbackRunnable
     * to the UI thread with a new CaptchaView bound to presenter.captchaLayout. Code 13 then
     * toasts a prompt and code 12 a wrong-entry message. Codes 20, 22 and 24, codes 21 and 23, and
     * every other code each toast the server message.
     */
    public void handleSendResult(SdkResponse resp, Object result) {
        if (resp.isSuccess()) {
            // The page id and phone travel together in one MessagePair, and 3 is passed as arg1.
            presenter.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_SMSCODE_LOGIN, phone), 3);
        } else {
            CaptchaView captcha = new CaptchaView(presenter.captchaLayout, phone, LoginType.SendSmsCode);
            // codes 13 and 12 ask for a captcha to be entered
            if (resp.getCode() == 13 || resp.getCode() == 12) {
                TaskExecutor.runOnUiThread(new CallbackRunnable(this, captcha));
                if (resp.getCode() == 13)
                    SystemUtil.showToast("请输入验证码!");
                else
                    SystemUtil.showToast("验证码输入错误!");
            } else if (resp.getCode() == 20 || resp.getCode() == 22 || resp.getCode() == 24) {
                SystemUtil.showToast(resp != null ? resp.getMessage() : "请求短信验证码过于频繁，请稍后再试");
            } else if (resp.getCode() == 21 || resp.getCode() == 23) {
                SystemUtil.showToast(resp != null ? resp.getMessage() : "坑爹啊，发送超过限制!");
            } else {
                SystemUtil.showToast(resp != null ? resp.getMessage() : "发送失败!");
            }
        }
    }
}
