package cn.brivovia.gamemanager.biz.account.util;

import android.content.res.Configuration;

import cn.brivovia.gamemanager.biz.account.model.SessionState;

/**
 * Needs SessionState.appContext to be set. Sizes are pixels for the current orientation, so
 * width and height swap on rotation.
 */
public class ScreenUtils {
    public static int getScreenWidth() {
        return SessionState.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return SessionState.appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return SessionState.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        
    }
}
