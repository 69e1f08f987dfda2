/*
 * Dialog button handler for MainActivity: the first button ends the process through killProcess,
 * and the second button has no action.
 */
package cn.brivovia.gamemanager.activity;

import cn.brivovia.gamemanager.biz.base.ui.DialogButtonListener;

class DismissListener implements DialogButtonListener {
    final MainActivity activity;

    DismissListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public void onFirstButtonClick(boolean isCheck) {
        this.activity.killProcess();
    }

    @Override
    public void onSecondButtonClick(boolean isCheck) {
    }
}
