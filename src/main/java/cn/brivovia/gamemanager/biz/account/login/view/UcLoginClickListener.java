/*
 * Handles a tap on the UC-account button by calling LoginFacade.loginByType with type 6 and the
 * auto-login flag captured at bind time.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.view.View;

import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;

class UcLoginClickListener implements View.OnClickListener {

    final LoginTypeBinder binder;
    final boolean flag;

    UcLoginClickListener(LoginTypeBinder binder, boolean flag) {
        this.binder = binder;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
        LoginFacade.loginByType(6, flag);
    }
}
