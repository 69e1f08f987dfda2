/*
 * Shows the tick-icon success toast for a completed password change through the changing page's
 * app. The callback posts it to the UI thread.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gameb.R;

class ShowChangeSuccessToast implements Runnable {
    final ChangePasswordCallback callback;

    ShowChangeSuccessToast(ChangePasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.page.app.showAccountToast("修改密码成功", null, R.drawable.toast_icon_tick, 0, 17);
    }
}
