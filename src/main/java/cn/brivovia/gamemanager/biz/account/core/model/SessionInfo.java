/*
 * Holds session data; the nickname, secret and expire time can only be set, while the token can be
 * set and read.
 */
package cn.brivovia.gamemanager.biz.account.core.model;

public class SessionInfo {
	private long expireTime;
	private String nickname;
	private String token;
	private String secret;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return this.token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
