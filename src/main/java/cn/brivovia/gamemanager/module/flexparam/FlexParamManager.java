/*
 * Lazily builds one FlexParamSync on the application context, which starts its asynchronous local
 * load once. Every later init call asks that same object to check the server, and that check
 * throttles itself.
 */
package cn.brivovia.gamemanager.module.flexparam;

import android.content.Context;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

public class FlexParamManager {
    private FlexParamController controller;


    public FlexParamManager(Context context) {
        controller = new FlexParamSync(context);
        controller.initFromLocal();
    }

    private static FlexParamManager instance;

    public static void init() {
        if (null == instance) {
            instance = new FlexParamManager(BrivoViaClientApplication.instance());
        }
        instance.controller.checkServerUpdate();

    }
}
