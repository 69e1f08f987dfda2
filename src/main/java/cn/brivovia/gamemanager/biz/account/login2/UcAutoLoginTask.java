/*
 * Runs a UC auto-login off the calling thread: LoginFacade.ucAutoLogin starts it, and it hands
 * LoginManager.login's response to processAutoLoginResult as type 6.
 */
package cn.brivovia.gamemanager.biz.account.login2;

import cn.brivovia.gamemanager.biz.account.control.LoginManager;
import cn.brivovia.gamemanager.biz.account.core.http.SdkResponse;
import cn.brivovia.gamemanager.biz.account.model.LoginInfo;

/**
 * uc号自动登录任务调用
 */
final class UcAutoLoginTask implements Runnable {
    /* 自动登录线程 */

    final LoginInfo loginInfo;

    UcAutoLoginTask(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    @Override
    public void run() {

        SdkResponse loginResponse = LoginManager.login(this.loginInfo);
        LoginFacade.processAutoLoginResult(6, loginResponse);
    }

}
