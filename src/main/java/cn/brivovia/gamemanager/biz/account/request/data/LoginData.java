/*
 * Builds the login request body from name, password, login source, encryption flag and an optional
 * captcha. toJson always emits the first four keys, replacing null strings with empty ones and an
 * unset encrypt with 0. Captcha is appended only when StringUtils.isNotEmpty accepts it.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

public class LoginData implements JsonSource {

    private String name;
    private String password;
    /**
     * An int field, so it is 0 unless setLoginFrom is called; toJson sends whatever value is
     * stored.
     */
    private int loginFrom;
    /**
     * -1 means setEncrypt was never called, and toJson sends 0 in that case.
     */
    private int encrypt = -1;
    private String captcha;

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setLoginFrom(int accountFrom) {
        this.loginFrom = accountFrom;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (name != null) {
                jsonObject.put("name", name);
            } else {
                jsonObject.put("name", "");
            }

            if (password != null) {
                jsonObject.put("password", password);
            } else {
                jsonObject.put("password", "");
            }

            if (loginFrom != 1) {
                jsonObject.put("loginFrom", loginFrom);
            } else {
                jsonObject.put("loginFrom", 1);
            }

            if (encrypt != -1) {
                jsonObject.put("encrypt", encrypt);
            } else {
                jsonObject.put("encrypt", 0);
            }

            //CAPTCHA
            if (StringUtils.isNotEmpty(captcha)) {
                jsonObject.put("captcha", captcha);
            }
        } catch (Exception e) {
            // Exceptions are printed and the object built so far is returned, so a caller always
            // gets a non-null body.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
