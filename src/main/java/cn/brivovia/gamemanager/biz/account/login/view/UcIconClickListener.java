/*
 * Handles a tap on the UC-account icon by calling LoginFacade.loginByType with type 6 and the
 * auto-login flag captured at bind time.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.view.View;

import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;

class UcIconClickListener implements View.OnClickListener {

    final SmartIconLoginView view;
    final boolean flag;

    UcIconClickListener(SmartIconLoginView view, boolean flag) {
        this.view = view;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
        LoginFacade.loginByType(6, flag);
    }
}
