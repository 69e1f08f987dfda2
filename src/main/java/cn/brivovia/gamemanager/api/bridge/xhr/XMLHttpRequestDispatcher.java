package cn.brivovia.gamemanager.api.bridge.xhr;

import android.webkit.WebView;

import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.lib.net.HttpClientProvider;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;

import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Target of the "XMLHttpRequest" bridge alias: a page calls XMLHttpRequest.send with
 * {callbackId, method, url, headers, data}. The request runs in the background through the app's
 * HTTP client; the page gets {result, msg, data: {status, responseText}} by callbackId. The URL
 * is a path starting with "/", sent to the API server with the app's query parameters; any other
 * URL is refused, so a page can't send the app's client to another host.
 */
public class XMLHttpRequestDispatcher implements Runnable {

    private final BrowserTab tab;
    private final String callbackId;
    private final JSONObject args;

    private XMLHttpRequestDispatcher(BrowserTab tab, String callbackId, JSONObject args) {
        this.tab = tab;
        this.callbackId = callbackId;
        this.args = args;
    }

    public static String send(WebView view, JSONObject args) {
        String callbackId = args.optString("callbackId", "");
        TaskExecutor.executeInBackground(new XMLHttpRequestDispatcher((BrowserTab) view, callbackId, args));
        return callbackId;
    }

    @Override
    public void run() {
        boolean ok = false;
        String msg;
        JSONObject data = new JSONObject();
        try {
            String url = args.getString("url");
            if (url.startsWith("/")) {
                url = NetClient.buildUrl(BrivoViaClientApplication.instance(), url).toString();
            } else {
                throw new IllegalArgumentException("not an API server path: " + url);
            }
            HttpRequestBase request;
            if ("POST".equalsIgnoreCase(args.optString("method", "GET"))) {
                HttpPost post = new HttpPost(url);
                post.setEntity(new StringEntity(args.optString("data", ""), "utf-8"));
                request = post;
            } else {
                request = new HttpGet(url);
            }
            JSONObject headers = args.optJSONObject("headers");
            if (headers != null) {
                for (Iterator it = headers.keys(); it.hasNext(); ) {
                    String name = (String) it.next();
                    request.setHeader(name, headers.getString(name));
                }
            }
            HttpResponse response = HttpClientProvider.getClient().execute(request);
            int status = response.getStatusLine().getStatusCode();
            data.put("status", status);
            data.put("responseText", response.getEntity() != null
                    ? NetClient.readString(response.getEntity().getContent()) : "");
            ok = status >= 200 && status < 300;
            msg = response.getStatusLine().getReasonPhrase();
        } catch (Exception e) {
            msg = String.valueOf(e.getMessage());
        }
        BrivoViaClientJSBridge.callbackJS(tab, callbackId, ok, msg, data);
    }
}
