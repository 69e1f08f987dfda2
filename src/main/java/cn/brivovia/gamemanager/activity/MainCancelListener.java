/*
 * Dialog cancel listener for the main activity that does nothing, so cancelling has no extra
 * effect.
 */
package cn.brivovia.gamemanager.activity;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener {

    final MainActivity activity;

    MainCancelListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
