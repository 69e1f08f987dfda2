/*
 * Holds a user's profile fields and login state, with defaults of update frequency 0, an empty
 * remark and status A. Besides its accessors, it defines equality by nickname alone.
 */
package cn.brivovia.gamemanager.biz.account.core.model;

public class UserRecord {
	private int updateFreq = 0;
	private String nickname;
	private String phone;
	private long lastLoginTime;
	private boolean loggedIn;
	private String remark = "";
	private String status = "A";
	private String avatarUrl;
	private String email;

	public String getNickname() {
		return this.nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getLastLoginTime() {
		return this.lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setUpdateFreq(int updateFreq) {
		this.updateFreq = updateFreq;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAvatarUrl() {
		return this.avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Only nickname is compared, so records with different phone or email still match; this
	 * record's nickname must be non-null, or the call throws.
	 */
	public boolean equals(Object obj) {
		if ((obj instanceof UserRecord)) {
			UserRecord account = (UserRecord) obj;
			return this.nickname.equals(account.getNickname());
		}
		return false;
	}
}
