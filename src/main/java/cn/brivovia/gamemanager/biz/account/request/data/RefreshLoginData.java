/*
 * Request body that carries only the session id for refreshing a login. An unset sid is sent as an
 * empty string, so the key is always present.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;

public class RefreshLoginData implements JsonSource {

    private String sid;

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (sid != null) {
                jsonObject.put("sid", sid);
            } else {
                jsonObject.put("sid", "");
            }
        } catch (Exception e) {
            // A failed put is logged and the object is still returned.
            AccountLog.warn("RefreshLoginData", "toJsonObject", "", e);
        }

        return jsonObject;
    }

}
