/*
 * Runnable posted by RegisterCallbackHandler that calls show() on a captcha view wrapping the
 * register page's captcha section.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

class CaptchaRegisterTask implements Runnable {

  final CaptchaView action;
  final RegisterCallbackHandler owner;

  CaptchaRegisterTask(RegisterCallbackHandler registercallbackhandler, CaptchaView captchaview) {

    owner = registercallbackhandler;
    action = captchaview;
  }

  @Override
  public void run() {

    action.show();
  }
}
