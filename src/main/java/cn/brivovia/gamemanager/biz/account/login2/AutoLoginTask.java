/*
 * Runs a ticket auto-login off the calling thread: LoginFacade.ticketAutoLogin starts it with a
 * prepared LoginInfo, and it hands LoginManager.login's response to processAutoLoginResult as type
 * 3.
 */
package cn.brivovia.gamemanager.biz.account.login2;

import cn.brivovia.gamemanager.biz.account.control.LoginManager;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;

/**
 * ticket自动登录任务调用
 */

final class AutoLoginTask implements Runnable {

    final LoginInfo loginInfo;

    AutoLoginTask(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    @Override
    public void run() {
         /* 自动登陆线程 */
        SdkResponse loginResponse = LoginManager.login(loginInfo);
        LoginFacade.processAutoLoginResult(3, loginResponse);
    }

}
