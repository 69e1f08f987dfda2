package cn.brivovia.gamemanager.biz.account.sdk;

/**
 * description：登录方式枚举
 */
public enum LoginType {
    /**
     * Five request kinds; SendSmsCode only requests a code and does not log in.
     */
    Login, // 账号登陆
	Reg, // 注册
	SmsCodeLogin, // 短信验证码登陆
	SendSmsCode, // 发送短信验证码
	TicketLogin; // 通过ticket登录

}
