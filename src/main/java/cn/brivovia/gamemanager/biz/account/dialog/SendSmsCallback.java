/*
 * Handles the result of an SMS-code send started from SmsLoginDialog and shows a loading dialog
 * around the request. Success posts a page-switch message with the phone, so the SMS login page
 * receives it. Code 13 instead reopens the send page with a JSON payload that asks for a captcha.
 * Codes 20, 22 and 24, and any code other than 12, 21 and 23, show a toast; those three codes show
 * nothing.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

class SendSmsCallback implements AccountCallback {
    final SmsLoginDialog page;
    final Dialog dialog;
    final String phone;

    SendSmsCallback(SmsLoginDialog page, Dialog dialog, String phone) {
        this.page = page;
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onResult(Object callback, Object extra) {
        onSendSmsResult((SdkResponse) callback, extra);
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
        } else if (result.getCode() == 13) {
            // SmsCodeSendDialog.onShow reads the keys phonenum and isNeedCaptcha, so it fills the
            // phone field and reveals a freshly loaded captcha.
            JSONObject json = new JSONObject();
            try {
                json.put("phonenum", phone);
                json.put("isNeedCaptcha", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, json);
        } else if (result.getCode() != 12) {
            if ((result.getCode() == 20) || (result.getCode() == 22) || (result.getCode() == 24)) {
                SystemUtil.showToast(result != null ? result.getMessage() : "请求短信验证码过于频繁，请稍后再试");
            } else if ((result.getCode() != 21) && (result.getCode() != 23)) {
                SystemUtil.showToast(result != null ? result.getMessage() : "发送失败!");
            }
        }
    }
}
