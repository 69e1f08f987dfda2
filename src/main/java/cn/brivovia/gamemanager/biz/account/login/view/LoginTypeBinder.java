/*
 * Sets up one TextView as a login-method button by giving it a label, a left icon and a click
 * listener for either UC-account or phone login. The phone variant is enabled unless the
 * disableSmsCode flag is set and no recent accounts are stored. The disabled variant keeps the
 * label, shows the greyed icon and only toasts on tap.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;

public class LoginTypeBinder {

    TextView loginButton;

    public LoginTypeBinder(TextView loginButton) {
        this.loginButton = loginButton;
    }

    public void bindUcLogin(boolean autoLogin) {
        loginButton.setText("UC号登录");
        loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_uc, 0, 0, 0);
        loginButton.setOnClickListener(new UcLoginClickListener(this, autoLogin));
    }

    public void bindPhoneLogin(boolean autoLogin) {
        boolean phoneLoginDisabled = FlagStore.getFlag("disableSmsCode");
        // listRecentAccounts() must return a non-null list here.
        boolean hasSmsCodeLogin = SingletonProvider.getAppState().listRecentAccounts().size() > 0;

        // For example, with the flag set and two stored accounts the button is still enabled; with
        // the flag set and no accounts it is disabled.
        if (!phoneLoginDisabled || hasSmsCodeLogin) {
            loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_phone, 0, 0, 0);
            loginButton.setText("手机号登录");
            loginButton.setOnClickListener(new PhoneLoginClickListener(this, autoLogin));
        } else {
            loginButton.setText("手机号登录");
            loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_phone_dis, 0, 0, 0);
            loginButton.setOnClickListener(new PhoneLoginDisabledClickListener(this));
        }
    }
}
