/*
 * Handles a tap on the enabled phone-login icon. It picks a login type from the stored recent
 * accounts and passes it, with the auto-login flag captured at bind time, to LoginFacade.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.view.View;

import cn.brivovia.gamemanager.biz.account.login2.LoginFacade;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;

import java.util.List;

class PhoneIconClickListener implements View.OnClickListener {

    final SmartIconLoginView view;
    final boolean flag;

    PhoneIconClickListener(SmartIconLoginView view, boolean flag) {
        this.view = view;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
        view.container.setClickable(false);
        List accounts = SingletonProvider.getAppState().listRecentAccounts();

        // A null or empty list gives type 1, and one or more stored accounts give type 3.
        int loginType = (accounts != null && accounts.size() > 0) ? 3 : 1;
        view.container.setClickable(true);

        LoginFacade.loginByType(loginType, flag);
    }
}
