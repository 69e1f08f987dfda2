/*
 * TimerTask that toggles the soft keyboard through the application's InputMethodManager;
 * UiUtils.showKeyboardDelayed schedules it 200 ms ahead.
 */
package cn.brivovia.gamemanager.biz.account.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

import java.util.TimerTask;

final class ToggleKeyboardTask extends TimerTask {
    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) BrivoViaClientApplication.instance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passes no show flags; when hiding, only a keyboard that was shown implicitly is closed.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
