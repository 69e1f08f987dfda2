/*
 * Request body pairing a phone number with the captcha text the user typed. Mobile is always
 * present, as an empty string when unset, while captcha is added only when StringUtils.isNotEmpty
 * accepts it.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

/**
 * 手机号及图片验证码请求数据
 */
public class MobileCaptchaData implements JsonSource{

    private String mobile;      //手机号
    private String captcha;     //图片验证码里面的字符串

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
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

            //CAPTCHA
            if (StringUtils.isNotEmpty(captcha)) {
                jsonObject.put("captcha", captcha);
            }
        } catch (Exception e) {
            // On failure the partially filled object is still returned, never null.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
