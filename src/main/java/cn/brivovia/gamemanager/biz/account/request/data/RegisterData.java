/*
 * Collects registration fields and serializes them for the register request. toJson always writes
 * password, mobile, email, name, nickName and encrypt, turning null strings into empty ones, and
 * adds captcha only when StringUtils.isNotEmpty accepts it. getPassword returns the stored
 * password to the caller after the body is built.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;

public class RegisterData implements JsonSource {
	
	private String name;
	private String password;
	private String email;
	private String mobile;
	private String nickName;

	private String captcha;
	
	/**
	 * -1 means setEncrypt was never called, and toJson then sends 0. For example, after
	 * setEncrypt(1) the body holds encrypt 1; without that call it holds 0.
	 */
	private int encrypt = -1;
	
	
	public void setPassword(String password) {
		this.password = password;
	}
	

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setNickName(String nickName) {
		this.nickName = nickName;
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
			if (password != null) {
				jsonObject.put("password", password);
			}else{
				jsonObject.put("password", "");
			}
			
			if (mobile != null) {
				jsonObject.put("mobile", mobile);
			}else{
				jsonObject.put("mobile", "");
			}
			
			if (email != null) {
				jsonObject.put("email", email);
			}else{
				jsonObject.put("email", "");
			}
			
			if (name != null) {
				jsonObject.put("name", name);
			}else{
				jsonObject.put("name", "");
			}
			
			if (nickName != null) {
				jsonObject.put("nickName", nickName);
			}else{
				jsonObject.put("nickName", "");
			}
			
			if (encrypt != -1) {
				jsonObject.put("encrypt", encrypt);
			}else{
				jsonObject.put("encrypt", 0);
			}

			//CAPTCHA
			if(StringUtils.isNotEmpty(captcha)) {
				jsonObject.put("captcha", captcha);
			}
		} catch (Exception e) {
			// Errors are logged and the partially built object is returned rather than null.
			AccountLog.warn("RegisterData", "toJsonObject", "", e);
		}

		return jsonObject;
	}


	public String getPassword() {
		return password;
	}
}
