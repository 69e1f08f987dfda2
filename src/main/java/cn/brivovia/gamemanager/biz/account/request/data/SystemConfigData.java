/*
 * Carries the debug switch sent with requests, encoded as the number 1 or 0 rather than as a JSON
 * boolean.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;

/**
 * 请求参数需要封装的一些系统配置数据
 */
public class SystemConfigData implements JsonSource {

    private boolean debug;

    public SystemConfigData(boolean debug) {
        this.debug = debug;
    }

    /**
     * 设置是否为debug模式
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The no-argument form delegates to the main constructor with debug off, so a default instance
     * serializes debug as 0.
     */
    public SystemConfigData() {
        this(false);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (debug) {
                jsonObject.put("debug", 1);
            } else {
                jsonObject.put("debug", 0);
            }
        } catch (Exception e) {
            // A failed put is logged and the object is still returned.
            AccountLog.warn("SystemConfigData", "toString", "", e);
        }

        return jsonObject;
    }
}
