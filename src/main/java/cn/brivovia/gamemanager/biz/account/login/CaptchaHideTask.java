/*
 * Runnable that, when run, calls show() on the captcha view it was built with; LoginResultHandler
 * posts it on a wrong-password response.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

class CaptchaHideTask implements Runnable {

  final CaptchaView action;
  final LoginResultHandler handler;

  CaptchaHideTask(LoginResultHandler resulthandler, CaptchaView captchaview) {

    handler = resulthandler;
    action = captchaview;
  }

  @Override
  public void run() {

    action.show();
  }
}
