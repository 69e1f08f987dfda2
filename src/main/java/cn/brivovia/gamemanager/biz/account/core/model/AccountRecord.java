/*
 * Holds one saved account entry and turns it into ContentValues for a database row. The defaults
 * are category 0, source 0, an empty extra and status A.
 */
package cn.brivovia.gamemanager.biz.account.core.model;

import android.content.ContentValues;

public class AccountRecord {
	private String account;
	private int category = 0;
	private String ticket;
	private long lastLoginTime;
	private int source = 0;
	private String extra = "";
	private String status = "A";

	public String getAccount() {
		return this.account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getLastLoginTime() {
		return this.lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getExtra() {
		return this.extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTicket() {
		return this.ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Writes only the account, category, ticket, last_login_time and status columns; source and
	 * extra are left out of the row.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("account", this.account);
		values.put("category", Integer.valueOf(this.category));
		values.put("ticket", this.ticket);
		values.put("last_login_time", Long.valueOf(this.lastLoginTime));
		values.put("status", this.status);
		return values;
	}

	/**
	 * Two records are equal when their account strings match; this record's account must be
	 * non-null, or the call throws.
	 */
	public boolean equals(Object other) {
		if ((other instanceof AccountRecord)) {
			AccountRecord oi = (AccountRecord) other;
			return this.account.equals(oi.getAccount());
		}
		return false;
	}
}
