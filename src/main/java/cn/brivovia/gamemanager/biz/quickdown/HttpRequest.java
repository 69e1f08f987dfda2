/*
 * Serves the requests of one connection, one per process call. Each call parses the request line
 * and query string, collects headers under lower-case names and copies any body into a temp file.
 * It then gets a response from HttpServer.serve, adds cookie headers through CookieJar and writes
 * the response. One SocketException message covers every reason to stop reading: end of stream, a
 * short request line, a truncated body or "Connection: close".
 */
package cn.brivovia.gamemanager.biz.quickdown;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the requests of one connection in turn, lets the server answer each and writes the answer.
 */
public class HttpRequest {

	private final HttpServer server;

	private final TempFileManager tempFileManager;

	private final InputStream input;

	private final OutputStream output;

	/**
	 * Replaced at the start of each request, so it is null before the first process call.
	 */
	private Map<String, String> params;

	public HttpRequest(HttpServer server, TempFileManager tempFileManager,
			InputStream input, OutputStream output) {
		this.server = server;
		this.tempFileManager = tempFileManager;
		// Wrapped once and shared by readLine and readBody, so body bytes already buffered while
		// reading the headers are not lost.
		this.input = new BufferedInputStream(input);
		this.output = output;
	}

	/**
	 * Query parameters, plus the fields of a form-encoded body.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Serves one request; throws "NanoHttpd Shutdown" once the client has closed the connection.
	 */
	public void process() throws IOException {
		try {
			String line = readLine();
			if (line == null) {
				throw new SocketException("NanoHttpd Shutdown");
			}
			String[] requestLine = line.split(" ");
			if (requestLine.length < 2) {
				// A request line needs at least a method and a target, such as "GET /x"; anything
				// shorter gets a 400 before the shutdown exception.
				new HttpResponse2("400 Bad Request", "text/plain", "Bad Request").send(output);
				throw new SocketException("NanoHttpd Shutdown");
			}
			params = new HashMap<String, String>();
			int query = requestLine[1].indexOf('?');
			if (query >= 0) {
				decodeParams(requestLine[1].substring(query + 1));
			}
			Map<String, String> headers = new HashMap<String, String>();
			// A blank line or the end of the stream ends the headers. A line whose colon is
			// missing or comes first is skipped.
			while ((line = readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
							line.substring(colon + 1).trim());
				}
			}
			readBody(headers);
			CookieJar cookies = new CookieJar(server, headers);
			HttpResponse2 response = server.serve(this);
			cookies.addCookieHeaders(response);
			response.send(output);
			if ("close".equalsIgnoreCase(headers.get("connection"))) {
				throw new SocketException("NanoHttpd Shutdown");
			}
		} finally {
			// Runs even when serving throws, so body files are cleared after failed requests too.
			tempFileManager.deleteAll();
		}
	}

	/**
	 * Stores the body in a temp file; a form-encoded body adds its fields to the parameters.
	 */
	private void readBody(Map<String, String> headers) throws IOException {
		String length = headers.get("content-length");
		// Without content-length the body is taken as empty.
		long remaining = length == null ? 0 : Long.parseLong(length);
		if (remaining <= 0) {
			return;
		}
		TempFileHandle tempFile = tempFileManager.create();
		OutputStream bodyOut = new FileOutputStream(tempFile.getPath());
		try {
			byte[] buf = new byte[8192];
			while (remaining > 0) {
				// Reads no more than the bytes still owed, so bytes of a following request stay in
				// the stream.
				int read = input.read(buf, 0, (int) Math.min(buf.length, remaining));
				if (read < 0) {
					throw new SocketException("NanoHttpd Shutdown");
				}
				bodyOut.write(buf, 0, read);
				remaining -= read;
			}
		} finally {
			HttpServer.closeQuietly(bodyOut);
		}
		String type = headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			InputStream bodyIn = new FileInputStream(tempFile.getPath());
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int read;
				while ((read = bodyIn.read(buf)) > 0) {
					body.write(buf, 0, read);
				}
				decodeParams(body.toString("UTF-8"));
			} finally {
				HttpServer.closeQuietly(bodyIn);
			}
		}
	}

	private void decodeParams(String query) throws UnsupportedEncodingException {
		// For example, "a=1&b&&=x" gives a→"1", b→"" and "=x"→"". A pair with nothing before '='
		// is kept whole as a key, empty pairs are skipped, and a later duplicate overwrites an
		// earlier one.
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (pair.length() > 0) {
				params.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	/**
	 * One header line without its line end, or null at the end of the stream.
	 */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Every '\r' is dropped, not only one before '\n'. An empty string marks the blank line
		// that ends the headers, and a last line without '\n' is still returned.
		while ((b = input.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("UTF-8");
	}
}
