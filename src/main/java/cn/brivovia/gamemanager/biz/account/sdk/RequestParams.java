/*
 * Mutable holder for login inputs: WebView, token, account, password, captcha, SMS code, ticket
 * and nickname. The password, captcha, SMS code and ticket getters turn null or empty into an
 * empty string, while token and WebView come back as stored. Account and nickname have setters
 * only here.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

import android.text.TextUtils;
import android.webkit.WebView;

public class RequestParams {
	
	private WebView webView;
	
    private String token;
    
    /**
     * 账号
     */
    private String account;
    
    /**
     * 密码
     */
    private String password;
    
    /**
     * 验证码
     */
    private String captcha;
    
	private String smsCode;

	private String ticket;
	
	private String nickname;

    public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public String getToken() {
        return this.token;
    }
	
    public void setToken(String token) {
        this.token = token;
    }

    public void setAccount(String s) {
    	account = s;
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so this and the similar getters
     * never return null.
     */
    public String getPassword() {
        return TextUtils.isEmpty(this.password) ? "" : this.password;
    }

    public void setPassword(final String s) {
        this.password = s;
    }
    
    public String getCaptcha() {
    	return TextUtils.isEmpty(this.captcha) ? "" : this.captcha;
    }
    
    public void setCaptcha(String captcha) {
    	this.captcha = captcha;
    }
    
    public String getSmsCode() {
		return TextUtils.isEmpty(smsCode) ? "" : smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getTicket() {
    	return TextUtils.isEmpty(this.ticket) ? "" : this.ticket;
    }
    
    public void setTicket(String ticket) {
    	this.ticket = ticket;
    }

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


}
