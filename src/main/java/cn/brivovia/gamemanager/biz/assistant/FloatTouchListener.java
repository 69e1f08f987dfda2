/*
 * Drags the floating assistant button and snaps it to a screen edge on release. Down and move
 * events keep the button centred under the finger. An up event more than 5 pixels from the down
 * point on either axis snaps it left or right. It then saves the position per orientation in the
 * app preferences, which FloatingButton.update reads back.
 */
package cn.brivovia.gamemanager.biz.assistant;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.brivovia.gamemanager.module.logging.Logger;

class FloatTouchListener implements View.OnTouchListener {

    final FloatingButton floatingButton;

    FloatTouchListener(FloatingButton fb) {
        this.floatingButton = fb;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean con = false;
        int x = (int) motionEvent.getRawX();
        int y = (int) motionEvent.getRawY();
        // Returning true only for an up event that ends a drag consumes it, so the button's click
        // fires only for taps.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Example: down at 100 and up at 104 on both axes is a tap; up at 106 on x is a drag.
            if (Math.abs(x - this.floatingButton.downX) > 5 || Math.abs(y - this.floatingButton.downY) > 5) {
                Display display = this.floatingButton.windowManager.getDefaultDisplay();
                Logger.debug("display>>>>" + display.getWidth() + "," + x);
                if (x >= display.getWidth() / 2) {
                    // Right snap leaves half the button past the edge: display width 1080 and
                    // button width 120 give x 1020.
                    this.floatingButton.params.x = display.getWidth() - this.floatingButton.button.getMeasuredWidth() / 2;
                } else {
                    this.floatingButton.params.x = 0;
                }
                this.floatingButton.windowManager.updateViewLayout(this.floatingButton.floatView, this.floatingButton.params); // 刷新显示
                if (this.floatingButton.landscape) {
                    // Each orientation has its own pair of keys, so each keeps its own saved
                    // position.
                    this.floatingButton.application.getPreferences().edit().putInt("pref_last_assistant_landspace_x", this.floatingButton.params.x).commit();
                    this.floatingButton.application.getPreferences().edit().putInt("pref_last_assistant_landspace_y", this.floatingButton.params.y).commit();
                } else {
                    this.floatingButton.application.getPreferences().edit().putInt("pref_last_assistant_protrait_x", this.floatingButton.params.x).commit();
                    this.floatingButton.application.getPreferences().edit().putInt("pref_last_assistant_protrait_y", this.floatingButton.params.y).commit();
                }
                con = true;
            }
        } else {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.floatingButton.downX = x;
                this.floatingButton.downY = y;
            }
            // Offsetting by half the measured size keeps the button's centre under the finger: raw
            // x 500 with width 120 gives 440.
            this.floatingButton.params.x = x - this.floatingButton.button.getMeasuredWidth() / 2;
            this.floatingButton.params.y = y - this.floatingButton.button.getMeasuredHeight() / 2;
            // floatView is null after remove, so late events skip the layout update.
            if (this.floatingButton.floatView != null) {
                this.floatingButton.windowManager.updateViewLayout(this.floatingButton.floatView, this.floatingButton.params); // 刷新显示
            }
        }
        return con;
    }
}
