/*
 * Parses a bridge command JSON into a class name, a method name and optional arguments. If clz or
 * method is missing, the exception is printed and any field not yet set stays null; args is also
 * null whenever the command has no args key.
 */
package cn.brivovia.gamemanager.api.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeRequest {
    private String clz;
    private String method;
    private JSONObject args;

    public String getClz() {
        return clz;
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getArgs() {
        return args;
    }

    public BridgeRequest(JSONObject bridgeCmdJson) {
        try {
            this.clz = bridgeCmdJson.get("clz").toString();
            this.method = bridgeCmdJson.get("method").toString();
            if (bridgeCmdJson.has("args")) {
                this.args = bridgeCmdJson.getJSONObject("args");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
