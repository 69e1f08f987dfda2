/*
 * Runnable posted by the login result handler on captcha responses; running it calls show() on its
 * captcha view.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

class CaptchaShowTask implements Runnable {

  final LoginResultHandler handler;
  final CaptchaView action;

  CaptchaShowTask(LoginResultHandler resulthandler, CaptchaView captchaview) {

    handler = resulthandler;
    action = captchaview;
  }

  @Override
  public void run() {

    action.show();
  }
}
