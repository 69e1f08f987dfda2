/*
 * Holds the minimum Android log priorities for printing and for uploading, both ERROR until
 * flexible parameters say otherwise. A lazily created singleton registers for FLEX_PARAM_CHANGES
 * and rereads both levels when a change names either key. Logger queries it through the static
 * checks. When printing reaches DEBUG in a debuggable main-process build on KitKat or later, it
 * also enables WebView debugging.
 */
package cn.brivovia.gamemanager.module.logging;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志打印与上报级别，可由弹性参数调整
 */
class LogLevelManager implements MessageListener {

    private int printLevel = Log.ERROR;
    private int uploadLevel = Log.ERROR;

    LogLevelManager() {
        BrivoViaClientApplication.instance().getMessagePump().addListener(MessageType.FLEX_PARAM_CHANGES, this);

        applyDebugSettings();
    }

    // Singleton
    private static LogLevelManager instance;

    /**
     * Synchronized so that only one instance is created and registered with the message pump.
     */
    private synchronized static LogLevelManager getInstance() {
        if (instance == null) {
           instance = new LogLevelManager();
        }

        return instance;
    }

    /**
     * 明确支持Flex Param，重新获取参数
     */
    private void reloadLevels() {
        // An absent or non-numeric value falls back to ERROR.
        printLevel = FlexParams.getInt("print_log_level", Log.ERROR);
        uploadLevel = FlexParams.getInt("upload_log_level", Log.ERROR);

        applyDebugSettings();
    }


    /**
     * Runs on construction and after each reload; each call that meets all four conditions posts a
     * new WebDebugTask.
     */
    private void applyDebugSettings() {
        // 开启Remote调试，必须是DEBUG Level Logging
        if ((printLevel <= Log.DEBUG)
                && BrivoViaClientApplication.instance().isMainProcess()
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                && ((BrivoViaClientApplication.instance()
                .getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {

            TaskExecutor.post(new WebDebugTask(this));
        }
    }

    /**
     * Compares Android priorities, which run from VERBOSE 2 up to ERROR 6. With printLevel at
     * ERROR, isPrintable(Log.DEBUG) tests 3 >= 6 and returns false.
     */
    static boolean isPrintable(int level) {
        return (level >= getInstance().printLevel);
    }

    static boolean isUploadable(int level) {
        return (level >= getInstance().uploadLevel);
    }

    static boolean isVerbose() {
        return getInstance().printLevel <= Log.DEBUG;
    }

    @Override
    public void onMessage(PooledMessage pm) {
        switch (pm.type) {
            case FLEX_PARAM_CHANGES:
                String change = String.valueOf(pm.obj);
                JSONObject jo;
                try {
                    // The payload is the JSON object of changed pairs built by notifyChanged;
                    // unparsable payloads are ignored.
                    jo = new JSONObject(change);
                    if (jo.has("print_log_level")
                            || jo.has("upload_log_level")) {
                        reloadLevels();
                    }
                } catch (JSONException e) {
                }
                break;
            default:
                break;
        }
    }

}
