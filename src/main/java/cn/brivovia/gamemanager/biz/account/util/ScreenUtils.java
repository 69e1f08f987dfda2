package cn.brivovia.gamemanager.biz.account.util;

import android.content.res.Configuration;

import cn.brivovia.gamemanager.biz.account.base.AccountContext;

/**
 * Needs AccountContext.appContext to be set. Sizes are pixels for the current orientation, so
 * width and height swap on rotation.
 */
public class ScreenUtils {
    public static int getScreenWidth() {
        return AccountContext.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AccountContext.appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return AccountContext.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        
    }
}
