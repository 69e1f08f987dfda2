/*
 * Sends account requests over HTTP and turns the replies into SdkResponse objects. Each static
 * helper builds a RequestParams body, creates a new worker and calls resolveAndPost, which chooses
 * the URL and hands the body to parsePost. parsePost encodes and posts the JSON and decodes a
 * reply that passes the cipher check. Any other reply is sorted into a failure case, and
 * unrecognized pages are retried once. A failed call returns a network-error SdkResponse, not
 * null.
 */
package cn.brivovia.gamemanager.biz.account.core.http;

import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;
import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.HashUtils;
import cn.brivovia.gamemanager.biz.account.a.h.crypto.StreamCipher;
import cn.brivovia.gamemanager.biz.account.a.h.net.HttpConnection;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class SdkHttpWorker {
	/**
	 * Each worker posts only once, because parsePost clears this connection when it finishes; that
	 * is why each static helper creates a new worker.
	 */
	private HttpConnection httpClient = null;

	public SdkHttpWorker() {
		this.httpClient = new HttpConnection();
	}

	/**
	 * Posts to url, or to the service's resolved host when url is empty. The client block includes
	 * the ex_ pack parameters when extraEnabled is true.
	 */
	public static SdkResponse sendWithExtra(String url, String service, JsonSource json,
			boolean extraEnabled, String channelName) {
		RequestParams jobj = new RequestParams(service, extraEnabled,
				channelName);
		jobj.setData(json);

		SdkHttpWorker sender = new SdkHttpWorker();
		SdkResponse resp = sender.resolveAndPost(url, jobj.toString(), service);
		return resp;
	}

	/**
	 * The URL is always resolved from the service name's prefix through ServerUrls.
	 */
	public static SdkResponse sendSimple(String service, JsonSource json,
			String channelName) {
		RequestParams jobj = new RequestParams(service, channelName);
		jobj.setData(json);

		SdkHttpWorker sender = new SdkHttpWorker();
		SdkResponse resp = sender.resolveAndPost(null, jobj.toString(), service);
		return resp;
	}

	/**
	 * Sends raw JSON text as data; if the text does not parse, the error is logged and data goes
	 * out as an empty string.
	 */
	public static SdkResponse sendJson(String url, String service, String jsonStr,
			String channelName) {
		RequestParams jobj = new RequestParams(service, channelName);
		jobj.setDataJsonStr(jsonStr);

		SdkHttpWorker sender = new SdkHttpWorker();
		SdkResponse resp = sender.resolveAndPost(url, jobj.toString(), service);
		return resp;
	}

	/**
	 * Works like sendSimple but on this instance, so each worker can do it only once.
	 */
	public SdkResponse send(String service, JsonSource json, String channelName) {
		RequestParams jobj = new RequestParams(service, channelName);
		jobj.setData(json);
		return resolveAndPost(null, jobj.toString(), service);
	}

	private synchronized SdkResponse resolveAndPost(String urlPrefix, String jsonData,
			String service) {
		String urlStr = StringUtils.isEmpty(urlPrefix) ? ServerUrls.getServiceUrlByPrefix(service)
				: urlPrefix;
		urlStr = urlStr + "/" + service;

		String nrmDescr = " url=" + urlStr + ",service=" + service;
		String errPhrase = nrmDescr + ",errorMsg=";
		SdkResponse resp = null;
		if (StringUtils.isEmpty(urlStr)) {
			resp = SdkResponse.networkError(service);
		} else {
			resp = parsePost(urlStr, jsonData, service, true);
			if (resp == null) {
				resp = SdkResponse.networkError(service);
			}
		}

		return resp;
	}

	private SdkResponse parsePost(String urlStr, String jsonData, String service,
			boolean tryAgain) {
		String nrmDescr = " url=" + urlStr + ",service=" + service;
		String errPhrase = nrmDescr + ",errorMsg=";

		String logging = jsonData;
		// Masks each password value in the logged copy only, using a non-greedy match that stops
		// at the closing quote; jsonData is still sent unmasked.
		if (logging.contains("\"password\":\"")) {
			logging = logging.replaceAll("\"password\":\".*?\"",
					"\"password\":\"*\"");
		}
		AccountLog.debug("SdkHttpWorker", "parsePost", "request:" + nrmDescr + ",content="
				+ logging);

		byte[] content = HashUtils.encodeMsg(jsonData);

		SdkResponse respObj = null;
		try {
			byte[] resp = this.httpClient.post(urlStr, content);

			int respCode = this.httpClient.getResponseCode();
			// A reply that passes the cipher check counts as a server answer whatever respCode is,
			// and SdkResponse parses it.
			if (StreamCipher.isEncoded(resp)) {
				String plain = HashUtils.decodeMsgAlt(resp);
				logging = plain;
				if (logging.contains("\"password\":\"")) {
					logging = logging.replaceAll("\"password\":\".*?\"",
							"\"password\":\"*\"");
				}

				AccountLog.debug("SdkHttpWorker", "parsePost", "response:" + nrmDescr
						+ ",content=" + logging);
				respObj = new SdkResponse(service, plain);
			} else if (respCode == -4) {
				AccountLog.debug("SdkHttpWorker", "parsePost", "用户主动断开HTTP连接");
				respObj = SdkResponse.fromCode(-11, "");
			} else {
				errPhrase = nrmDescr + ",responseCode=" + respCode + ",errorMsg=";
				switch (respCode) {
				// Code -1 is logged as no network, and the null result becomes a network error at
				// the end.
				case -1:
					AccountLog.debug("SdkHttpWorker", "parsePost", errPhrase + "client not network"
							+ ",content=" + (resp != null ? new String(resp) : null));
					respObj = null;
					break;
				default:
					// Lowercased so the keyword checks below ignore case. If the body is null this
					// throws, and the final catch turns that into a network error.
					String errMsg = new String(resp).toLowerCase();
					if (errMsg != null) {
						// An HTML or XML page that mentions wlan or authentication is required
						// ends without a retry; any other such page is retried once.
						if ((errMsg.indexOf("<html") != -1) || (errMsg.indexOf("<?xml") != -1)) {
							if (errMsg.indexOf("wlan") != -1) {
								AccountLog.debug("SdkHttpWorker", "parsePost", errPhrase
										+ "response m9decode failed"
										+ "，category = wlan，"
										+ " content=" + (resp != null ? new String(resp) : null));
								respObj = null;
							} else if (errMsg.indexOf("authentication is required") != -1) {
								AccountLog.debug("SdkHttpWorker", "parsePost", errPhrase
										+ "response m9decode failed"
										+ "，category = Authentication is required，"
										+ " content=" + (resp != null ? new String(resp) : null));
								respObj = null;
							} else if (tryAgain) {
								AccountLog.debug("SdkHttpWorker", "parsePost", errPhrase
										+ "response m9decode failed" + ",content="
										+ (resp != null ? new String(resp) : null));
								// Passing false stops the recursion, so one request is posted at
								// most twice.
								respObj = parsePost(urlStr, jsonData, service, false);
							} else {
								AccountLog.error("SdkHttpWorker", "parsePost", errPhrase
										+ "response m9decode failed" + ",content="
										+ (resp != null ? new String(resp) : null));
								respObj = null;
							}
						} else if (errMsg.indexOf("auth") != -1) {
							AccountLog.debug("SdkHttpWorker", "parsePost", errPhrase
									+ "response m9decode failed"
									+ "，category = auth，"
									+ " content=" + (resp != null ? new String(resp) : null));
							respObj = null;
						} else if (tryAgain) {
							AccountLog.debug("SdkHttpWorker", "parsePost", errPhrase
									+ "response m9decode failed" + ",content="
									+ (resp != null ? new String(resp) : null));
							respObj = parsePost(urlStr, jsonData, service, false);
						} else {
							AccountLog.error("SdkHttpWorker", "parsePost", errPhrase
									+ "response m9decode failed" + ",content="
									+ (resp != null ? new String(resp) : null));
							respObj = null;
						}
					} else {
						respObj = null;
					}
					break;
				}

			}

		} catch (ConnectTimeoutException e) {
			AccountLog.warn("SdkHttpWorker", "parsePost", errPhrase + e.getMessage());
			respObj = null;
		} catch (ClientProtocolException e) {
			AccountLog.warn("SdkHttpWorker", "parsePost", errPhrase + e.getMessage());
			respObj = null;
		} catch (IOException e) {
			AccountLog.warn("SdkHttpWorker", "parsePost", errPhrase + e.getMessage());
			respObj = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			AccountLog.error("SdkHttpWorker", "parsePost", errPhrase + e.getMessage());
			respObj = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			AccountLog.error("SdkHttpWorker", "parsePost", errPhrase + ex.getMessage());
			respObj = null;
		}

		// Each failure path leaves respObj null, and this builds the network-error response whose
		// code depends on connectivity and the service.
		if (respObj == null) {
			respObj = SdkResponse.networkError(service);
		}

		this.httpClient = null;
		return respObj;
	}
}
