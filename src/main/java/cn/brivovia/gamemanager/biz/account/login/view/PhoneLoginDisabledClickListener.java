/*
 * Handles a tap on the disabled phone-login button. It only toasts that phone login is unavailable
 * and never starts a login.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.view.View;

import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;

class PhoneLoginDisabledClickListener implements View.OnClickListener {

    final LoginTypeBinder binder;

    PhoneLoginDisabledClickListener(LoginTypeBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        SystemUtil.showToast("手机号登录暂时不可用");
    }
}
