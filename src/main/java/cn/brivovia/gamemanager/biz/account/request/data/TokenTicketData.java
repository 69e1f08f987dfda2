/*
 * Request body holding a token and an optional ticket. Token is always sent, as an empty string
 * when unset, and ticket is added only when StringUtils.isNotEmpty accepts it.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

public class TokenTicketData implements JsonSource {

    private String token;
    private String ticket;

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setToken(String account) {
        this.token = account;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (token != null) {
                jsonObject.put("token", token);
            } else {
                jsonObject.put("token", "");
            }

            // An empty ticket is omitted rather than sent as an empty value.
            if (StringUtils.isNotEmpty(ticket)) {
                jsonObject.put("ticket", ticket);
            }
        } catch (Exception e) {
            // A failure is printed and the partial object is returned.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
