/*
 * Mutable, Serializable holder for one login attempt: phone, password, ticket, captcha, SMS code
 * and flags. TicketLoginPage fills a fresh one on each submit and passes it to
 * AccountActions.loginAccount, and TicketLoginCallback receives it back as the params argument.
 */
package cn.brivovia.gamemanager.biz.account.model;

import java.io.Serializable;

public class LoginInfo implements Serializable {

	/**
	 * Starts at 0 as an int default; ticket login also sets 0 explicitly.
	 */
	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * 重试次数
	 */
	private int retryCount;
	/**
	 * 登录模式，默认为1
	 */
	private int loginMode = 1;

	/**
	 * Defaults to 1 and is separate from loginType, which ticket login sets to 3.
	 */
	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	/**
	 * 是否需要输入验证码
	 */
	private boolean needCaptcha;

	/**
	 * False by default; ticket login sets it to true even when no captcha has been shown.
	 */
	public boolean isNeedCaptcha() {
		return needCaptcha;
	}

	public void setNeedCaptcha(boolean needCaptcha) {
		this.needCaptcha = needCaptcha;
	}

	/**
	 * 手机号码
	 */
	private String phoneNumber;
	/**
	 * 登录用的密码
	 */
	private String password;
	/**
	 * 登录类型
	 */
	private int loginType;
	/**
	 * 是否自动登录
	 */
	private boolean autoLogin;
	/**
	 * 验证码
	 */
	private String captcha;
	/**
	 * 短信验证码
	 */
	private String smsCode;
	/**
	 * 登录用的ticket
	 */
	private String ticket;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * Kept separate from needCaptcha; ticket login sets both, this one to false.
	 */
	private boolean skipCaptcha = false;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * 登录成功后服务器返回的ucid
	 */
	private String ucid;

	public void setUcid(String ucid) {
		this.ucid = ucid;
	}

	public void setSkipCaptcha(boolean skipCaptcha) {
		this.skipCaptcha = skipCaptcha;
	}

	public String getUserName() {
		return userName;
	}

}
