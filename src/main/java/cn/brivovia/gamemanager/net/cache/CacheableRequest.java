/*
 * Builds and sends a single HTTP call with HttpURLConnection. execute picks the method, target URL
 * and payload from the setters, checks the request manager's expiring cache, then calls connect,
 * twice at most when retry is set. connect sets headers from the flags, optionally gzips the
 * payload, and decodes a gzipped reply into UTF-8 text. Setters must be called before execute,
 * which reads the fields at that moment.
 */
package cn.brivovia.gamemanager.net.cache;

import android.content.Context;
import android.net.Uri;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.d.Method;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.cache.ExpiringCache;
import cn.brivovia.gamemanager.net.request.BrivoViaRequestManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP call of a request operation. The body is either a text set with setBody/setPostData
 * or the parameters set with setParameters (query string for GET, form body for POST). A reply
 * is kept in the request manager's cache for the request's cache time, so an equal request
 * within that time is answered without a network call. A failed connection throws a
 * RuntimeException, which the request service reports as a connection error.
 */
public class CacheableRequest {

    /**
     * Twenty seconds, used both as the connect timeout and as the read timeout.
     */
    private static final int TIMEOUT = 20000;

    private final Context context;
    private final String url;
    private final Request request;

    private String body;
    private Map<String, String> parameters;
    private Method method;
    private boolean jsonRequest;
    private boolean jsonResponse;
    private boolean rawPost;
    private boolean gzipEnabled;
    /**
     * True by default. The cache is used only if this stays true and the request is non-null with
     * a positive cache time.
     */
    private boolean cacheable = true;
    private boolean retry;

    public CacheableRequest(Context context, String url, Request request) {
        this.context = context;
        this.url = url;
        this.request = request;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPostData(String data) {
        setBody(data);
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    /** Same as setParameters. */
    public void normalizeResponse(HashMap<String, String> parameters) {
        setParameters(parameters);
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    /** The body is JSON (Content-Type application/json). */
    public void setJsonRequest(boolean jsonRequest) {
        this.jsonRequest = jsonRequest;
    }

    /** The reply is expected as JSON (Accept application/json). */
    public void setJsonResponse(boolean jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    /** Same as setJsonRequest. */
    public void setAsync(boolean jsonRequest) {
        setJsonRequest(jsonRequest);
    }

    /** Same as setJsonResponse. */
    public void setRemote(boolean jsonResponse) {
        setJsonResponse(jsonResponse);
    }

    /** The body is sent as plain octets, without a JSON or form content type. */
    public void setRawPost(boolean rawPost) {
        this.rawPost = rawPost;
    }

    /** The body is sent gzip-compressed. */
    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setCacheEnabled(boolean cacheable) {
        setCacheable(cacheable);
    }

    /** One more attempt after a failed connection. */
    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public ConnectionResult execute() {
        String query = encodeParameters();
        // An explicit method wins; otherwise a body means POST and no body means GET.
        Method httpMethod = method != null ? method : (body != null ? Method.POST : Method.GET);
        String target = url;
        byte[] payload = null;
        // With a body, the body is the payload and any parameters move to the query string.
        // Without a body, parameters go into the URL for GET or become a form payload for any
        // other method. For example, a POST with body "{}" and parameters {a: "1"} sends "{}" to
        // url?a=1.
        if (body != null) {
            payload = toBytes(body);
            if (query.length() > 0) {
                target = appendQuery(url, query);
            }
        } else if (httpMethod == Method.GET) {
            target = appendQuery(url, query);
        } else {
            payload = toBytes(query);
        }

        ExpiringCache cache = null;
        String cacheKey = null;
        if (cacheable && request != null && request.getCacheTime() > 0) {
            cache = BrivoViaRequestManager.getInstance(context).getCache();
            // When the request includes params in its key, the payload text is appended after '#',
            // so the body becomes part of the key. Otherwise, requests to the same target share
            // one key whatever their body.
            cacheKey = cache.buildKey(request.isCacheIncludeParams()
                    ? target + '#' + (payload != null ? new String(payload) : "") : target);
            String cached = cache.getValue(cacheKey);
            if (cached != null) {
                // A hit returns an empty header map, since only the body text is cached.
                return new ConnectionResult(new HashMap<String, List<String>>(), cached);
            }
        }

        // Only IOException is retried. connect turns a status of 400 or more into one, so HTTP
        // errors are retried too.
        int attempts = retry ? 2 : 1;
        IOException failure = null;
        while (attempts-- > 0) {
            try {
                ConnectionResult result = connect(target, httpMethod, payload);
                // A reply is cached only after a successful read with a non-null body, for the
                // request's cache time, and in the database cache when isDbCache says so.
                if (cache != null && result.body != null) {
                    cache.put(cacheKey, result.body, request.getCacheTime(), request.isDbCache());
                }
                return result;
            } catch (IOException e) {
                failure = e;
            }
        }
        // The last IOException is kept as the cause.
        throw new RuntimeException("Request failed: " + target, failure);
    }

    private ConnectionResult connect(String target, Method httpMethod, byte[] payload) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(httpMethod.name());
            // Setting Accept-Encoding explicitly stops HttpURLConnection from decompressing
            // transparently, which is why the reply's Content-Encoding is checked below.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            if (jsonResponse) {
                conn.setRequestProperty("Accept", "application/json");
            }
            if (!cacheable) {
                conn.setUseCaches(false);
                conn.setRequestProperty("Cache-Control", "no-cache");
            }
            if (payload != null) {
                // rawPost takes precedence. Otherwise, any text set with setBody is labelled JSON
                // even without setJsonRequest, and only form-encoded parameters get the form
                // content type.
                if (rawPost) {
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                } else if (jsonRequest || body != null) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }
                // Compression must happen before setFixedLengthStreamingMode, which must be given
                // the length of the bytes actually written.
                if (gzipEnabled) {
                    conn.setRequestProperty("Content-Encoding", "gzip");
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                    gzip.write(payload);
                    gzip.close();
                    payload = zipped.toByteArray();
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(payload.length);
                OutputStream out = conn.getOutputStream();
                out.write(payload);
                out.close();
            }
            int status = conn.getResponseCode();
            // Error statuses are thrown before getInputStream, so an error body is never read or
            // cached.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + target);
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            // The whole reply is buffered in memory and decoded as UTF-8, whatever charset the
            // server states.
            return new ConnectionResult(conn.getHeaderFields(), buffer.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private String encodeParameters() {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // Entries with a null value are left out entirely. Key and value are
                // percent-encoded with Uri.encode, so {q: "a b"} gives "q=a%20b". Pairs follow
                // HashMap iteration order.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
            }
        }
        return sb.toString();
    }

    private static String appendQuery(String url, String query) {
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? '&' : '?') + query;
    }

    private static byte[] toBytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            // UTF-8 is always supported, so the checked exception is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
