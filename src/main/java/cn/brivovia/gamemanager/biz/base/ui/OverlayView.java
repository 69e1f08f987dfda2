/*
 * Covers the screen with a full-size system window that neither takes focus nor receives touches,
 * so input reaches whatever lies beneath. show adds the view to the window manager, removing it
 * first if it is already added. hide removes it, and the shown flag keeps adds and removes paired.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayView {
    private View view;
    private WindowManager.LayoutParams layoutParams;
    private boolean shown;
    private WindowManager windowManager;
    private Context context;

    public OverlayView(Context context) {
        this(context, null);
        // The two-argument constructor stores a null view, which is replaced here by a plain
        // semi-transparent black view.
        View view = new View(context);
        view.setBackgroundColor(0xBF000000);
        this.view = view;
    }

    public OverlayView(Context context, View view) {
        this.context = context;
        this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        this.layoutParams = params;

        this.view = view;
    }

    public void show(){
        this.addOverlay();
    }

    public void hide(){
        this.hideOverlay();
    }

    private void hideOverlay() {
        removeOverlay();
    }

    private void addOverlay(){
        // Removing first avoids adding the same view twice, which the window manager rejects with
        // an exception.
        if(this.shown){
            this.removeOverlay();
        }
        windowManager.addView(view, this.layoutParams);
        this.shown = true;
    }

    private void removeOverlay(){
        // Does nothing when not shown, so hide may be called at any time.
        if(this.shown){
            windowManager.removeView(view);
            this.shown = false;
        }
    }
}
