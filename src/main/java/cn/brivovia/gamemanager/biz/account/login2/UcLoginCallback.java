/*
 * Reacts to any login result by opening the manual UC login page (type 6) through LoginFacade.
 */
package cn.brivovia.gamemanager.biz.account.login2;

import cn.brivovia.gamemanager.biz.account.model.LoginCallback;

final class UcLoginCallback implements LoginCallback {

    @Override
    public void onResult(Integer error, Object obj) {
        // 切换到手动登录页面
        LoginFacade.switchToManualLogin(6);
    }

}
