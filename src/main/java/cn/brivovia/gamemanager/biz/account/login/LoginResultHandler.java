/*
 * Receives the outcome of a login request from the UCID login page and shows or dismisses the
 * loading dialog around it. On success it closes the account pages and reports LOGINED. On failure
 * it picks a reaction by response code, may post a task that shows the captcha view, and reports
 * UNLOGINED.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.app.Dialog;

import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.account.common.AccountCallback;
import cn.brivovia.gamemanager.biz.account.common.LoginState;
import cn.brivovia.gamemanager.biz.account.common.LoginType;
import cn.brivovia.gamemanager.biz.account.common.UiUtils;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;
import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;
import cn.brivovia.gamemanager.biz.account.sdk.ToastStatus;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class LoginResultHandler implements AccountCallback {

  final UcidLoginPage page;
  final Dialog dialog;

  LoginResultHandler(UcidLoginPage ucidloginpage, Dialog dialog1) {

    page = ucidloginpage;
    dialog = dialog1;
  }

  @Override
  public void onResult(Object obj, Object obj1) {

    // Both casts are unchecked; the caller must pass an SdkResponse first and a LoginInfo second.
    onLoginResult((SdkResponse) obj, (LoginInfo) obj1);
  }

  @Override
  public void showLoading() {

    UiUtils.showDialog(dialog);
  }

  @Override
  public void hideLoading() {

    UiUtils.dismissDialog(dialog);
  }

  public void onLoginResult(SdkResponse sdkresponse, LoginInfo logininfo) {

    if (sdkresponse.isSuccess()) {
      SystemUtil.showToast("登录成功", ToastStatus.SUCCESS);
      // Web logins also turn auto-login off and only pop pages; other logins pop pages and then
      // switch to the account manager page.
      if (AccountComponent.getInstance().getLoginType() == LoginType.WEB_LOGIN) {
        LoginFacade.setAutoLoginAllowed(false);
        AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
      } else {
        if (LoginFacade.isLoginStarted()) {
          // Forced manual intervention is cleared only when a login has started.
          LoginFacade.setManualInterventionForced(false);
        }
        AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
        AccountComponent.getInstance().switchPage(PageId.PAGE_ID_ACCOUNT_MANAGER, null);
      }
      AccountComponent.getInstance().notifyAccountStateChanged(LoginState.LOGINED);
    } else {
      // The captcha view is built before the code is checked, from the login's phone number with
      // the Login type.
      CaptchaView captchaView = new CaptchaView(page.captchaLayout, logininfo.getPhoneNumber(), cn.brivovia.gamemanager.biz.account.sdk.LoginType.Login);
      if (sdkresponse.getCode() == 13 || sdkresponse.getCode() == 12) {
        TaskExecutor.post(new CaptchaShowTask(this, captchaView));
        if (sdkresponse.getCode() == 13) {
          SystemUtil.showToast("请输入验证码!");
        } else {
          SystemUtil.showToast("验证码输入错误!");
        }
      } else if (sdkresponse.getCode() == 101) {
        // 0 is View.VISIBLE, so CaptchaHideTask is posted only while the captcha layout is on
        // screen; then the form leaves username mode and its current input is emptied.
        if (page.captchaLayout.getVisibility() == 0) {
          TaskExecutor.post(new CaptchaHideTask(this, captchaView));
        }
        page.setUsernameMode(false);
        page.setCurrentInput("");
        SystemUtil.showToast("密码错误，请重新输入");
      } else {
        SystemUtil.showToast(sdkresponse != null ? sdkresponse.getMessage() : "登录调用失败!");
      }
      // Every failure branch reaches this line, so listeners hear UNLOGINED after each failed
      // attempt.
      AccountComponent.getInstance().notifyAccountStateChanged(LoginState.UNLOGINED);
    }
  }
}
