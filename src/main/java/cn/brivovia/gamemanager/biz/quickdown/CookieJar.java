/*
 * Parses the request's cookie header into a name-to-value map, whose names the iterator yields. It
 * writes the entries in cookieList back to a response as Set-Cookie headers.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CookieJar implements Iterable<String> {

	final HttpServer server;

	private HashMap cookies;

	private ArrayList cookieList;

	public CookieJar(HttpServer httServer, Map httpHeaders) {
		this.server = httServer;
		this.cookies = new HashMap();
		this.cookieList = new ArrayList();
		// The header is looked up under the lowercase key cookie; without it the map stays empty.
		String cookieHeader = (String) httpHeaders.get("cookie");

		if (cookieHeader != null) {
			// For example "a=1; b=2" gives a→1 and b→2. Parts like "c" or "d=x=y" split into other
			// than two pieces and are skipped.
			String[] cookies = cookieHeader.split(";");
			for (String cookie : cookies) {
				String[] cookieValues = cookie.trim().split("=");
				if (cookieValues.length == 2) {
					this.cookies.put(cookieValues[0], cookieValues[1]);
				}
			}
		}
	}

	@Override
	public Iterator<String> iterator() {
		return this.cookies.keySet().iterator();
	}

	public void addCookieHeaders(HttpResponse2 response) {
		for (CookieEntry cookie : (ArrayList<CookieEntry>) this.cookieList) {
			response.addHeader("Set-Cookie", cookie.toHeaderValue());
		}
	}
}
