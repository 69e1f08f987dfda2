/*
 * Turns a layout holding an icon and a label into a login-method entry. Each bind gives it the
 * matching image, text and click listener for either UC-account or phone login. showDefaultUcLogin
 * and showDefaultPhoneLogin make the same bindings with auto-login off. The disabled phone variant
 * shows a greyed icon and a toast-only listener.
 */
package cn.brivovia.gamemanager.biz.account.login.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.sdk.FlagStore;
import cn.brivovia.gamemanager.biz.account.database.SingletonProvider;

public class SmartIconLoginView {

    private TextView label;
    private ImageView icon;
    LinearLayout container;

    public SmartIconLoginView(LinearLayout container) {
        // container is assigned before the child lookups. Each bind replaces the container's
        // single click listener, so the last bind call decides what a tap does.
        setContainer(container);
        icon = container.findViewById(R.id.account_smarticonlogin_imageview);
        label = container.findViewById(R.id.account_smarticonlogin_textview);
    }

    public void showDefaultUcLogin() {
        bindUcLogin(false);
    }

    public void bindUcLogin(boolean autoLogin) {
        icon.setImageResource(R.drawable.account_img_smarticon_uc);
        label.setText("UC号登录");
        container.setOnClickListener(new UcIconClickListener(this, autoLogin));
    }

    public void showDefaultPhoneLogin() {
        bindPhoneLogin(false);
    }

    /**
     * Enabled unless the disable flag is set and no SMS accounts are saved. listRecentAccounts() must
     * return a non-null list.
     */
    public void bindPhoneLogin(boolean autoLogin) {
        boolean phoneLoginDisabled = FlagStore.getFlag("disableSmsCode");
        boolean hasSmsCodeLogin = SingletonProvider.getAppState().listRecentAccounts().size() > 0;

        if (!phoneLoginDisabled || hasSmsCodeLogin) {
            icon.setImageResource(R.drawable.account_img_smarticon_phone);
            label.setText("手机号登录");
            container.setOnClickListener(new PhoneIconClickListener(this, autoLogin));
        } else {
            icon.setImageResource(R.drawable.account_img_smarticon_phone_dis);
            label.setText("手机号登录");
            container.setOnClickListener(new PhoneIconDisabledClickListener(this));
        }
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }
}
