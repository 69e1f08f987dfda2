/*
 * Handles the result of UcidRegisterDialog.submitRegister while showing the given loading dialog.
 * On failure it shows a toast; for codes 13 and 12 it also switches the form into captcha mode on
 * the UI thread. On success it packs the new ucid with the entered password into a JSONObject and
 * asks the event bus to switch to the registration-success page.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterCallback implements AccountCallback {
    
    final UcidRegisterDialog owner;
    final Dialog dialog;
    /**
     * Password typed by the user, kept so the success page can display it and log in with it.
     */
    final String password;
    
    RegisterCallback(UcidRegisterDialog owner, Dialog dialog, String password) {
        this.owner = owner;
        this.dialog = dialog;
        this.password = password;
    }

    @Override
    public void onResult(Object response, Object loginInfo) {
        this.onRegisterResult((SdkResponse) response, (LoginInfo) loginInfo);
    }

    @Override
    public void showLoading() {
        UiUtils.showDialog(dialog);
    }

    @Override
    public void hideLoading() {
        UiUtils.dismissDialog(dialog);
    }

    public void onRegisterResult(SdkResponse response, LoginInfo info) {
        // response is dereferenced at once, so a null response throws before the later null test
        // is reached.
        if (!response.isSuccess()) {
            // Key made of the account info and the device IMEI joined by an underscore. The
            // CaptchaView and RegisterViewUpdater both use it as the captcha key.
            String id = AccountUtils.getAccountInfo() + "_" + BusinessUtil.getImei(owner.context2);
            CaptchaView verifier = new CaptchaView(owner.captchaSection, id, LoginType.Reg);
            // Both codes reveal the captcha input. Only the toast differs: 13 asks for a captcha,
            // 12 reports a wrong one.
            if (response.getCode() == 13 || response.getCode() == 12) {
                // 异步更新验证码
                TaskExecutor.runOnUiThread(new RegisterViewUpdater(this, verifier, id));
                if (response.getCode() == 13) {
                    SystemUtil.showToast("请输入验证码！");
                } else {
                    SystemUtil.showToast("验证码输入错误！");
                }
            } else if (response.getCode() == 101) {
                SystemUtil.showToast("密码错误，请重新输入");
            } else {
                SystemUtil.showToast((response != null ? response.getMessage() : "注册调用失败!"));
            }
            return;
        }
        // optString yields an empty string when the response data has no ucid.
        String ucid = response.getDataObject().optString("ucid");
        JSONObject data = new JSONObject();
        try {
            data.put("ucid", ucid);
            data.put("password", this.password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // UcidRegisterSuccDialog.onShow reads exactly these two keys with getString.
        owner.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTERSUCC_DIALOG, data), 3);
    }
}
