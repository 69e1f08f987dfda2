/*
 * Shows an animated toast with the given text and icon through the application instance.
 * SystemUtil posts it to the main handler so it runs on that thread.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.AnimationsToastHelper;
import cn.brivovia.gamemanager.model.pojo.AnimationsToastInfo;

final class ToastRunnable implements java.lang.Runnable {
        final String tip;
        final int iconId;
        
        ToastRunnable(String tip, int iconId) {
            this.tip = tip;
            this.iconId = iconId;
        }
        
        @Override
        public void run() {
            AnimationsToastHelper.showToast(new AnimationsToastInfo(tip, null, 0, iconId, 0), BrivoViaClientApplication.instance());
        }
    }
