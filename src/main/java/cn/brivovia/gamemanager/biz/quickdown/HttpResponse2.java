/*
 * Holds one HTTP/1.1 response in memory and writes its status line, headers and UTF-8 body to a
 * stream in a single send.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Response of the embedded HTTP server: status, headers and a UTF-8 text body.
 */
public class HttpResponse2 {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final String status;

	private final String mimeType;

	private final byte[] body;

	private final List<String> headers = new ArrayList<String>();

	/**
	 * A "200 OK" HTML response with the given text.
	 */
	public HttpResponse2(String text) {
		this("200 OK", "text/html", text);
	}

	HttpResponse2(String status, String mimeType, String text) {
		this.status = status;
		this.mimeType = mimeType;
		// Encoded once here so that Content-Length counts bytes, not characters: "é" has length 1
		// but sends 2 bytes.
		this.body = text.getBytes(UTF_8);
	}

	public void addHeader(String name, String value) {
		// Kept in call order with repeats allowed, so one name such as Set-Cookie can appear
		// several times.
		headers.add(name + ": " + value);
	}

	void send(OutputStream output) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status).append("\r\n");
		// charset=UTF-8 is appended to every type, matching how the body was encoded.
		head.append("Content-Type: ").append(mimeType).append("; charset=UTF-8\r\n");
		head.append("Content-Length: ").append(body.length).append("\r\n");
		for (String header : headers) {
			head.append(header).append("\r\n");
		}
		head.append("\r\n");
		output.write(head.toString().getBytes(UTF_8));
		output.write(body);
		output.flush();
	}
}
