/*
 * Request body for logging in with a phone number and the code sent to it by SMS, plus an optional
 * captcha string. Mobile and smsCode are always sent, as empty strings when unset. Captcha is
 * added only when StringUtils.isNotEmpty accepts it.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

public class SmsLoginData implements JsonSource {

    private String smsCode;  //手机验证码
    private String mobile;  //手机号

    private String captcha;  //验证码图片里面的字符串

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mobile != null) {
                jsonObject.put("mobile", mobile);
            } else {
                jsonObject.put("mobile", "");
            }

            if (smsCode != null) {
                jsonObject.put("smsCode", smsCode);
            } else {
                jsonObject.put("smsCode", "");
            }

            //CAPTCHA
            if (StringUtils.isNotEmpty(captcha)) {
                jsonObject.put("captcha", captcha);
            }
        } catch (Exception e) {
            // Exceptions are printed and the object built so far is returned, never null.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
