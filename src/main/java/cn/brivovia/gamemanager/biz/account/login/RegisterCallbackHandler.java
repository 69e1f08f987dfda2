/*
 * Receives the outcome of a registration request started by RegisterPage and drives its loading
 * dialog. A success asks the page bus to switch to the registration-success page, carrying the new
 * ucid and the password captured at construction. A failure may post a task that shows the captcha
 * section and toasts a message chosen by response code.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.AccountUtils;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.sdk.LoginType;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterCallbackHandler implements AccountCallback {

  final Dialog dialog;
  final String password;
  final RegisterPage page;

  RegisterCallbackHandler(RegisterPage registerpage, Dialog dialog1, String s) {
    page = registerpage;
    dialog = dialog1;
    password = s;
  }

  @Override
  public void onResult(Object obj, Object obj1) {

    onRegisterResult((SdkResponse) obj, (LoginInfo) obj1);
  }

  @Override
  public void showLoading() {
    UiUtils.showDialog(dialog);
  }

  @Override
  public void hideLoading() {
    UiUtils.dismissDialog(dialog);
  }

  public void onRegisterResult(SdkResponse sdkresponse, LoginInfo logininfo) {
    if (sdkresponse.isSuccess()) {
      // optString does not throw when the data has no ucid, so the success page opens even without
      // one.
      String ucid = sdkresponse.getDataObject().optString("ucid");
      JSONObject jobj = new JSONObject();

      try {
        jobj.put("ucid",ucid);
        jobj.put("password",password);
      } catch (JSONException e) {
        // A JSON error is only printed, so the success page still opens with whatever keys were
        // written before it.
        e.printStackTrace();
      }
      page.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTERSUCC, jobj), 3);
    } else {
      // The captcha key is "<account info>_<IMEI>" and is used with LoginType.Reg.
      String accountKey =  AccountUtils.getAccountInfo() + "_"
          + BusinessUtil.getImei(page.context2);
      CaptchaView captchaView = new CaptchaView(page.captchaSection, accountKey, LoginType.Reg);
      // Codes 13 and 12 both post the captcha task and differ only in the toast; code 101 shows
      // the wrong-password toast and leaves the captcha alone. Unlike the login handler, no
      // account-state notification is sent on failure.
      if (sdkresponse.getCode() == 13 || sdkresponse.getCode() == 12) {
        TaskExecutor.post(new CaptchaRegisterTask(this, captchaView));
        if (sdkresponse.getCode() == 13) {
          SystemUtil.showToast("请输入验证码！");
        } else {
          SystemUtil.showToast("验证码输入错误！");
        }
      } else if (sdkresponse.getCode() == 101) {
        SystemUtil.showToast("密码错误，请重新输入");
      } else {
        SystemUtil.showToast(sdkresponse != null ? sdkresponse.getMessage() : "注册调用失败!");
      }
    }
  }
}
