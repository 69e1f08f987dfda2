/*
 * Keeps the flexible parameters in sync with the server. A background task replays the JSON array
 * saved in shared preferences, and a throttled request fetches a new array together with a server
 * timestamp. Both paths end in applyParams, which refills the FlexParams cache and broadcasts a
 * JSON object of the key/value pairs that changed. A successful response stores the array, the
 * check time and the server time together, so both the next cold start and the next request resume
 * from that state.
 */
package cn.brivovia.gamemanager.module.flexparam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtil;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.net.request.RequestFactory;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexParamSync implements cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener, FlexParamController {
    /**
     * Server timestamp sent when none has been stored yet, computed in the constructor from a set
     * calendar day.
     */
    private long baseTime;
    private Context context;
    /**
     * True from sending a request until handleResponse finishes, on success and error alike, so a
     * second request cannot start while one is pending.
     */
    private boolean fetching = false;

    public FlexParamSync(Context context) {
        this.context = context;
        Calendar c = Calendar.getInstance();
        c.set(2013, 0, 1, 0, 0);
        baseTime = c.getTimeInMillis();
    }

    @Override
    public void initFromLocal() {
        TaskExecutor.execute(new LocalInitTask(this));
    }

    @Override
    public void checkServerUpdate() {
        Logger.debug("init");
        long now = System.currentTimeMillis();
        SharedPreferences pref = BrivoViaClientApplication.instance().getPreferences();
        // This is 0 when no check has been stored, so the first call fetches.
        long lastGetTime = pref.getLong("pref_check_client_param_last_time", 0L);
        // 距上次检查超过一天（或系统时间被回拨）时重新请求
        if ((!fetching) && ((now < lastGetTime) || (now - lastGetTime > 86400000L))) {
            // Example: if the last check was at 1,000 ms and now is 86,400,500 ms, the gap is
            // 86,399,500, which is under a day, so nothing is requested.
            fetching = true;
            requestFromServer();
            Logger.debug("now start loading client param from server");
        }
    }


    /**
     * Asks for parameters newer than the stored server timestamp, or baseTime if none is stored,
     * and sends the device IMEI or an empty string when it is unavailable. The reply arrives
     * through onRequestFinished or onRequestError, with this object as the listener.
     */
    private void requestFromServer() {
        //参数信息
        String lastTime = String.valueOf(BrivoViaClientApplication.instance().getPreferences().getLong("pref_client_param_server_last_time", baseTime));

        String imei = BusinessUtil.getImei(context);
        if (imei == null) {
            imei = "";
        }

        BrivoViaClientApplication.instance().getRequestManager().execute(
                RequestFactory.createLastTimeRequest(lastTime, imei), this);
    }

    /**
     * Parses the responseData string of the bundle. Only when it has both a list array and a time
     * value are the array, the current check time and the server time committed and the array
     * applied. Otherwise nothing is stored, so the check time stays old and the next
     * checkServerUpdate fetches again. Parse failures are swallowed.
     */
    private void handleResponse(Bundle bd) {
        JSONArray paramArr = null;
        long serverTime = -1;
        if (null != bd) {
            try {
                String content = bd.getString("responseData");
                JSONObject rootObj = new JSONObject(content);
                if (rootObj != null) {
                    if (rootObj.has("list")) {
                        paramArr = rootObj
                                .getJSONArray("list");
                    }
                    if (rootObj.has("time")) {
                        serverTime = JsonUtil.getLong(rootObj, "time");
                    }
                    Logger.debug(paramArr.toString());
                    String paramStr = null;
                    if (paramArr != null && serverTime != -1) {
                        SharedPreferences.Editor editor = BrivoViaClientApplication.instance().getPreferences().edit();
                        paramStr = (paramArr == null ? "[]" : paramArr.toString());
                        editor.putString("pref_flex_client_param", paramStr);
                        editor.putLong("pref_check_client_param_last_time", System.currentTimeMillis());
                        editor.putLong("pref_client_param_server_last_time", serverTime);
                        editor.commit();
                        applyParams(paramArr);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reset on every path, including errors and unusable replies, so that later checks can
        // fetch again.
        fetching = false;
    }

    /**
     * Clears the cache, then stores each entry whose value differs (ignoring case) from what
     * getString returns for its key, and collects those entries in changes. An entry lacking a key
     * or value string raises JSONException and is skipped. Example:
     * [{"key":"print_log_level","value":"3"}] broadcasts {"print_log_level":"3"}. A null array
     * leaves the cache empty and broadcasts {}.
     */
    private void applyParams(JSONArray paramArr) {
        FlexParams.clearValues();
        JSONObject changes = new JSONObject();

        if (null != paramArr) {
            int len = (null == paramArr) ? 0 : paramArr.length();
            for (int i = 0; i < len; i++) {
                try {
                    String key = null;
                    String value = null;
                    JSONObject paramObj = paramArr.getJSONObject(i);
                    key = paramObj.getString("key");
                    value = paramObj.getString("value");
                    // Outside the main process, getString reads the cache that was just cleared
                    // and returns null, so each well-formed entry is stored and reported as
                    // changed.
                    if (null != key && null != value && !value.equalsIgnoreCase(FlexParams.getString(key))) {
                        FlexParams.putValue(key, value);
                        changes.put(key, value);
                        Logger.debug("value changes! notify value change to user:" + value);
                    }
                } catch (JSONException e) {
                }
            }

        }
        String changedString = changes.toString();
        notifyChanged(changedString);
    }

    /**
     * Called by LocalInitTask. A null string does nothing, while unparsable text still reaches
     * applyParams as null, which empties the cache and broadcasts {}.
     */
    final void applyJson(String jsonString) {
        JSONArray paramArr = null;
        if (null != jsonString) {
            try {
                paramArr = new JSONArray(jsonString);
            } catch (JSONException e) {
                Logger.error("failed to setClientParam : " + e);
            }
            applyParams(paramArr);
        }
    }

    /**
     * Delivers the changed pairs to listeners in this process, such as LogLevelManager, through
     * the message pump. It also sends the same string through BackProcMessenger, keyed by the
     * ordinal of the message type.
     */
    public void notifyChanged(String changedString) {
        BrivoViaClientApplication.instance().getMessagePump().sendMessage(
                MessageType.FLEX_PARAM_CHANGES, changedString);

        BackProcMessenger.sendString(MessageType.FLEX_PARAM_CHANGES.ordinal(),changedString);
    }


    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 3401:
                handleResponse(resultData);
                break;
        }
    }

    /**
     * The error path also runs handleResponse; without it, the fetching flag would stay set and
     * block every later check.
     */
    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType,
                                  int errorCode) {
        switch (request.getRequestType()) {
            case 3401:
                handleResponse(resultData);
                break;

        }
    }

}
