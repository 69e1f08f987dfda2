/*
 * Runs on the UI thread after a captcha failure during registration. It hides UcidRegisterDialog's
 * password row, relabels the register button as submit, and reveals the captcha section.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.View;
import android.widget.Button;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.login.view.CaptchaView;

class RegisterViewUpdater implements Runnable {
    final RegisterCallback owner;
    final CaptchaView verifier;
    final String ucid;

    RegisterViewUpdater(RegisterCallback owner, CaptchaView verifier, String ucid) {
        this.owner = owner;
        this.verifier = verifier;
        this.ucid = ucid;
    }

    @Override
    public void run() {
        owner.owner.findViewById2(R.id.account_ucidregister_password_linearlayout).setVisibility(View.GONE);
        ((Button) owner.owner.findViewById2(R.id.account_ucidregister_register_button)).setText(R.string.submit);
        owner.owner.captchaSection.setVisibility(View.VISIBLE);
        // Despite the field name, ucid holds the account-and-IMEI key built by RegisterCallback,
        // not a server ucid.
        verifier.refreshCaptcha(ucid, null);
    }
}
