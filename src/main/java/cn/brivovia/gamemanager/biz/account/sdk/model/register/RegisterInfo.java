package cn.brivovia.gamemanager.biz.account.sdk.model.register;

/**
 * 注册信息：注册页面填写的密码与验证码，以及可选的账号资料
 */
public class RegisterInfo {
	private String account;
	private String password;
	private String mobile;
	private String nickName;
	private String name;
	private String captcha;
	private boolean loggedIn;

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public String getName() {
		return name;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}
}
