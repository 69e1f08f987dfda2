package cn.brivovia.gamemanager.biz.quickdown;

/**
 * One cookie to send back with a Set-Cookie header.
 */
public class CookieEntry {

	private final String name;

	private final String value;

	public CookieEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String toHeaderValue() {
		return name + "=" + value;
	}
}
