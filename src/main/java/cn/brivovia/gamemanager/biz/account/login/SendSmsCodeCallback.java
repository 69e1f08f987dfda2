/*
 * Receives the outcome of the SMS code request made from the SMS-code login page and routes the
 * user by result code. The caller drives it through the AccountCallback methods: showLoading and
 * hideLoading toggle the loading dialog, and onResult casts the result to SdkResponse before
 * branching. Success switches to the SMS-code login page with the phone number, code 13 reopens
 * the send page asking for a captcha, and several other codes show a toast.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;

import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

class SendSmsCodeCallback implements AccountCallback {
    final SmsCodeLoginPage page;
    final Dialog dialog;
    final String phoneNumber;

    SendSmsCodeCallback(SmsCodeLoginPage page, Dialog dialog, String phoneNumber) {
        this.page = page;
        this.dialog = dialog;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onResult(Object result, Object responseData) {
        onSendResult((SdkResponse) result, responseData);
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
     * result must not be null, since isSuccess is called on it before any other branch.
     */
    public void onSendResult(SdkResponse result, Object responseData) {

        if (result.isSuccess()) {
            // Send sms successfully
            page.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_SMSCODE_LOGIN,
                    phoneNumber), 3);
        } else if (result.getCode() == 13) {
            // Builds the parameter that SmsCodeSendPage.onShow reads: phonenum fills its phone
            // field, and isNeedCaptcha set to true makes it show a CaptchaView.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phonenum", phoneNumber);
                jsonObject.put("isNeedCaptcha", true);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, jsonObject);
        } else if (result.getCode() == 12) {
        } else if (result.getCode() == 20
                || result.getCode() == 22
                || result.getCode() == 24) {
            // Codes 20, 22 and 24 show the server's message.
            SystemUtil.showToast(result != null ? result.getMessage() : "请求短信验证码过于频繁，请稍后再试");
        } else if (result.getCode() == 21
                || result.getCode() == 23) {
        } else {
            SystemUtil.showToast(result != null ? result.getMessage() : "发送失败!");
        }

    }

}
