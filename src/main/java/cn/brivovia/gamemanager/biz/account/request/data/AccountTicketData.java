/*
 * Request body for an account-and-ticket call, optionally carrying the text the user read from a
 * captcha image. toJson always emits account and ticket and adds captcha only when
 * StringUtils.isNotEmpty accepts it.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

public class AccountTicketData implements JsonSource {

    private String account;
    private String ticket;

    private String captcha; //验证码图片里的字符串

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unset fields are sent as empty strings so that both keys are always present in the
            // body.
            if (account != null) {
                jsonObject.put("account", account);
            } else {
                jsonObject.put("account", "");
            }

            if (ticket != null) {
                jsonObject.put("ticket", ticket);
            } else {
                jsonObject.put("ticket", "");
            }

            //CAPTCHA
            if (StringUtils.isNotEmpty(captcha)) {
                // Captcha is left out entirely rather than sent empty.
                jsonObject.put("captcha", captcha);
            }
        } catch (Exception e) {
            // A failed put is only printed; the object built so far is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
