/*
 * Request body for changing a password within a session. toJson always sends sid, password,
 * newPassword and encrypt, with null strings sent as empty ones. getNewPassword lets the caller
 * read the new value back after the request is built.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;

public class ChangePasswordData implements JsonSource {

    private String sid;
    private String password;
    private String newPassword;
    /**
     * -1 marks encrypt as never set, and toJson then sends 0. So setEncrypt(-1) and no call at all
     * give the same body, while setEncrypt(1) sends 1.
     */
    private int encrypt = -1;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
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

            if (password != null) {
                jsonObject.put("password", password);
            } else {
                jsonObject.put("password", "");
            }

            if (newPassword != null) {
                jsonObject.put("newPassword", newPassword);
            } else {
                jsonObject.put("newPassword", "");
            }

            if (encrypt != -1) {
                jsonObject.put("encrypt", encrypt);
            } else {
                jsonObject.put("encrypt", 0);
            }
        } catch (Exception e) {
            // Errors are logged and the partly filled object is still returned, never null.
            AccountLog.warn("ChangePasswordData", "toJsonObject", "", e);
        }

        return jsonObject;
    }

}
