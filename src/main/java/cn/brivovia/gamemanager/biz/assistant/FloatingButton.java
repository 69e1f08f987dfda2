/*
 * Shows the assistant button in a window-manager overlay and remembers where it sits. The
 * constructor builds the layout params and places them from saved or default coordinates for the
 * current orientation. It then adds the inflated view and measures it so FloatTouchListener can
 * centre the button on the finger. update re-reads the orientation and position when the button is
 * shown for another package. remove takes the overlay off screen.
 */
package cn.brivovia.gamemanager.biz.assistant;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.lib.util.JsonUtils;

public class FloatingButton {
    /**
     * Package the button was last shown for; it is sent with the stat and with the open intent.
     */
    String pkgName;
    WindowManager windowManager;
    WindowManager.LayoutParams params;
    LinearLayout floatView;
    Button button;
    boolean clickable = true;
    BrivoViaClientApplication application = BrivoViaClientApplication.instance();
    int downX;
    int downY;
    /**
     * Picks which pair of preference keys positions are read from and saved to.
     */
    boolean landscape;

    public FloatingButton(Context context, String pkgName) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = 1;
        // Not focusable, so key input keeps going to the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Runs before floatView exists, so it only fills x and y without updating any layout.
        update(pkgName);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflate = LayoutInflater.from(context);
        floatView = (LinearLayout) inflate.inflate(R.layout.assistant_layout, null);
        windowManager.addView(floatView, params);
        StatReporter.getInstance().countStat("btn_showstrategyassistant`yxjm`" + pkgName + "`");

        button = (Button) floatView.findViewById(R.id.float_id);
        // Measuring with unspecified specs makes the measured width and height usable before the
        // first layout pass.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Seeds the drag origin with the starting position.
        downX = params.x;
        downY = params.y;
        button.setOnTouchListener(new FloatTouchListener(this));
        button.setOnClickListener(new OpenAssistantListener(this, context));
    }

    public void update(String pkgName) {
        this.pkgName = pkgName;
        landscape = JsonUtils.isLandscape(windowManager);
        Display display = windowManager.getDefaultDisplay();
        if (landscape) {
            int defaultX = display.getWidth();
            // Landscape default is the right edge, centred vertically: height 1080 and icon 96
            // give y 492.
            int defaultY = display.getHeight() / 2 - application.getResources().getDimensionPixelOffset(R.dimen.assistant_icon_height_width) / 2;
            params.x = application.getPreferences().getInt("pref_last_assistant_landspace_x", defaultX);
            params.y = application.getPreferences().getInt("pref_last_assistant_landspace_y", defaultY);
        } else {
            // Portrait default x is the display height, and y is half the width less half the
            // icon.
            int defaultX = display.getHeight();//竖屏下，先计算出横屏的宽度
            int defaultY = display.getWidth() / 2 - application.getResources().getDimensionPixelOffset(R.dimen.assistant_icon_height_width) / 2;
            params.x = application.getPreferences().getInt("pref_last_assistant_protrait_x", defaultX);
            params.y = application.getPreferences().getInt("pref_last_assistant_protrait_y", defaultY);
        }
        if (floatView != null) {
            windowManager.updateViewLayout(floatView, params);
        }
    }

    public void remove() {
        // Only an attached view is removed; nulling floatView makes later update calls skip the
        // layout update.
        if (floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

}
