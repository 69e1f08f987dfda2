/*
 * Holds a logged-in account's name, token, expire time and integer status, with a getter and
 * setter for each and no checks on the values.
 */
package cn.brivovia.gamemanager.biz.account.core.model;

public class LoginInfo {
	private String account;
	private String token;
	private long expireTime;
	private int status;

	public String getAccount() {
		return this.account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return this.token;
	}

	public long getExpireTime() {
		return this.expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
