/*
 * Runnable that replays the parameter array saved by the last successful server response through
 * FlexParamSync.applyJson; initFromLocal runs it on TaskExecutor.
 */
package cn.brivovia.gamemanager.module.flexparam;

import android.content.SharedPreferences;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 从本地配置加载弹性参数
 */
class LocalInitTask implements Runnable {

    final FlexParamSync sync;

    LocalInitTask(FlexParamSync sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        SharedPreferences pref = BrivoViaClientApplication.instance().getPreferences();
        // This is null when nothing has been saved yet, and in that case applyJson does nothing.
        String paramStr = pref.getString("pref_flex_client_param", null);
        Logger.debug("initFromLocal preferences str:" + paramStr);
        sync.applyJson(paramStr);
    }

}
