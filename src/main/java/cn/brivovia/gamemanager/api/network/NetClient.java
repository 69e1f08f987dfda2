/*
 * Builds API URLs with device and build query parameters, posts bodies gzipped or gzipped then
 * encrypted, reads plain or offset-decoded gzip replies, and streams downloads.
 * checkUpgradableApps keeps the last upgradable-apps reply in a static field and in
 * SharedPreferences for ten minutes, under one lock. postJsonWithPage wraps a JSON object with an
 * id, optional page and common params, sends it through postBinary and decodes the reply with
 * readGzipString. The post helpers retry after exceptions with growing sleeps; downloadTo retries
 * a GET and reports progress to a DownloadListener.
 */
package cn.brivovia.gamemanager.api.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.bridge.CommonParams;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.lib.net.HttpClientProvider;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http调用类
 */
public class NetClient {

    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long UPGRADE_INTERVAL = 10 * 60 * 1000; // 更新周期
    /**
     * checkUpgradableApps holds this lock for its whole body, so its updates to the cache fields
     * don't interleave.
     */
    private static final Object lock = new Object();
    /**
     * Last upgradable-apps reply; null before any fetch and after a reply that was empty or had a
     * data key.
     */
    private static JSONObject cachedUpgradeInfo;
    /**
     * Time in ms of the last recorded check; 0 means none, which needsRefresh treats as stale, and
     * failed requests reset it to 0.
     */
    private static long lastCheckTime = 0;

    /**
     * Expired only when strictly more than the interval has passed: a check 600001 ms ago is
     * expired, one 600000 ms ago is not.
     */
    private static boolean isCacheExpired(long lastCheckTs) {
        long localTimestamp = System.currentTimeMillis();
        return localTimestamp - lastCheckTs > UPGRADE_INTERVAL;
    }

    /**
     * Refresh is needed when no check is recorded in this process or the last one is over ten
     * minutes old.
     */
    public static boolean needsRefresh() {
        return lastCheckTime == 0 || isCacheExpired(lastCheckTime);
    }

    @Deprecated
    public static JSONObject checkUpgradableApps(JSONArray apps, boolean forceFresh, Context context) {
        synchronized (lock) {
            // A forced call skips both the in-memory and the stored timestamp and goes to the
            // network.
            if (forceFresh || needsRefresh()) {
                BrivoViaClientApplication app = BrivoViaClientApplication.instance();
                SharedPreferences prefs = app.getPreferences();

                // 获取最后检查时间
                if (!forceFresh) {
                    // Falls back to the stored timestamp, so a new process can reuse a reply saved
                    // within the last ten minutes without a request.
                    long lastCheckTimestamp = prefs.getLong("pref_upgradable_apps_last_check_time", 0);
                    if (lastCheckTimestamp + UPGRADE_INTERVAL > System.currentTimeMillis()) {
                        // Adopting the stored time keeps later needsRefresh calls from refetching
                        // until it expires.
                        lastCheckTime = lastCheckTimestamp;
                        String upgradable_info = prefs.getString("pref_upgradable_apps", null);
                        if (upgradable_info != null) {
                            try {
                                // A stored string that fails to parse leaves cachedUpgradeInfo as
                                // it was, possibly null, and that value is returned.
                                cachedUpgradeInfo = new JSONObject(upgradable_info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return cachedUpgradeInfo;
                    }
                }

                HttpEntity entity = null;
                Logger.debug(apps.toString());
                try {
                    // The raw app array goes out as UTF-8, gzipped by postGzip with at most two
                    // attempts.
                    HttpResponse response = postGzip(context, "/tclient/getupdatableapps.html", apps.toString().getBytes("utf-8"), 2);
                    if (response != null && response.getStatusLine().getStatusCode() == 200) {
                        entity = response.getEntity();
                        // The reply must be gzip; a non-gzip body throws, and the catch resets
                        // lastCheckTime.
                        GZIPInputStream gzipInput = new GZIPInputStream(entity.getContent());
                        String content = readString(gzipInput);
                        SharedPreferences.Editor editor = BrivoViaClientApplication.instance().getPreferences().edit();
                        if (content != null) {
                            cachedUpgradeInfo = new JSONObject(content);
                            // A reply with a data key is not kept: memory and stored copies are
                            // cleared, but the check time is still recorded, so null is returned
                            // for the next ten minutes.
                            if (!cachedUpgradeInfo.has("data")) {
                                editor.putString("pref_upgradable_apps", content);
                            } else {
                                cachedUpgradeInfo = null;
                                editor.remove("pref_upgradable_apps");
                            }
                        } else {
                            cachedUpgradeInfo = null;
                            editor.remove("pref_upgradable_apps");
                        }
                        Logger.debug(content);
                        lastCheckTime = System.currentTimeMillis();
                        // Time and reply are written in one commit, so the stored pair stays
                        // consistent.
                        editor.putLong("pref_upgradable_apps_last_check_time", lastCheckTime);
                        editor.commit();
                    } else {
                        // No response or a non-200 status: resetting to 0 makes the next call
                        // refetch, while the earlier cached value is still returned.
                        lastCheckTime = 0;
                    }
                } catch (Exception e) {
                    // Any failure, including a JSON parse error, also forces a refetch next time.
                    lastCheckTime = 0;
                    e.printStackTrace();
                } finally {
                    JsonUtils.closeQuietly((Closeable) null);
                    JsonUtils.releaseEntity(entity);
                }
                return cachedUpgradeInfo;
            } else {
                return cachedUpgradeInfo;
            }
        }
    }

    @Deprecated
    public static JSONObject postJson(JSONObject object, Context context, String uri) {
        // Same as postJsonWithPage with no page object.
        return postJsonWithPage(object, null, context, uri);
    }


    @Deprecated
    public static JSONObject postJsonWithPage(JSONObject object, JSONObject page, Context context, String uri) {
        HttpEntity entity = null;
        JSONObject result = null;
        // A null object returns null without a request.
        if (object == null) {
            JsonUtils.closeQuietly((Closeable) null);
            JsonUtils.releaseEntity((HttpEntity) null);
            return result;
        }
        try {
            // Envelope: {"data": object, "id": generated id, "page": page when given}, plus
            // whatever CommonParams.append adds.
            JSONObject toSend = new JSONObject();
            toSend.put("data", object);
            toSend.put("id", JsonUtils.generateId());
            if (page != null)
                toSend.put("page", page);

            CommonParams.append(toSend, true);

            Logger.debug("post>>>" + toSend.toString());
            // postBinary gzips then encrypts the body; at most two attempts.
            HttpResponse response = postBinary(context, uri, toSend.toString().getBytes("utf-8"), 2);
            Logger.debug("response>>>" + String.valueOf(response));
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                entity = response.getEntity();
                String content = null;
                if (entity != null) {
                    // The reply goes through readGzipString, which finds the gzip part with
                    // BusinessUtil.decodeOffsets before inflating.
                    content = readGzipString(entity.getContent());
                }
                if (content != null) {
                    Logger.debug("result= " + content);
                    // A body that is not valid JSON throws JSONException, caught below, so null is
                    // returned.
                    result = new JSONObject(content);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtils.closeQuietly((Closeable) null);
            JsonUtils.releaseEntity(entity);
        }
        // null for no response, a non-200 status, an empty body or any failure.
        return result;
    }

    /**
     * Sends data gzipped with a Content-Encoding: gzip header; times is clamped to 1..5. With
     * times 2: the first try throws, one attempt remains, so it sleeps (5 − 1) × 2000 = 8000 ms;
     * the second try throws, no sleep, and null is returned.
     */
    private static HttpResponse postGzip(Context context, String uri, byte[] data, int times) {
        times = times <= 0 ? 1 : times > 5 ? 5 : times;
        HttpResponse response = null;
        while (--times >= 0) {
            try {
                HttpPost post = new HttpPost(buildUrl(context, uri).toString());
                byte[] gzipped = gzip(data);
                post.setHeader("Content-Encoding", "gzip");
                post.setEntity(new ByteArrayEntity(gzipped));
                // Any status code returns at once; only exceptions lead to a retry.
                response = HttpClientProvider.getClient().execute(post);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                if (times > 0)
                    SystemClock.sleep((5 - times) * 2000);
            }
        }
        return response;
    }

    /**
     * Same clamping and retry as postGzip, but the gzipped body passes through
     * BusinessUtil.encrypt and goes out as binary/octet-stream with no Content-Encoding header.
     */
    private static HttpResponse postBinary(Context context, String uri, byte[] data, int time) {
        time = time <= 0 ? 1 : time > 5 ? 5 : time;
        HttpResponse response = null;
        while (--time >= 0) {
            HttpPost post = null;
            try {
                post = new HttpPost(buildUrl(context, uri).toString());
                byte[] encrypted = BusinessUtil.encrypt(gzip(data));
                post.setHeader("Content-Type", "binary/octet-stream");
                post.setEntity(new ByteArrayEntity(encrypted));
                response = HttpClientProvider.getClient().execute(post);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                if (time > 0)
                    SystemClock.sleep((5 - time) * 2000);
            }
        }
        return response;
    }

    /**
     * close writes the gzip trailer, so baos is read only after it; reading before close would
     * give an incomplete stream.
     */
    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream gzip = new GZIPOutputStream(baos);
        gzip.write(data);
        gzip.flush();
        gzip.close();
        return baos.toByteArray();
    }

    /**
     * API host plus uri, then fixed query parameters whose values are appended as returned; this
     * method adds no URL encoding.
     */
    public static StringBuilder buildUrl(Context context, String uri) {
        StringBuilder builder = new StringBuilder(
                BrivoViaClientApplication.instance().getApiHost());
        builder.append(uri);
        builder.append("?platform=android");
        builder.append("&version=").append(
                InstalledPackageUtil.getVersionName(context));
        builder.append("&uuid=").append(BusinessUtil.getUuid(context));
        builder.append("&ch=").append(BusinessUtil.getChannelId(context));
        builder.append("&template_version=").append(
                BusinessUtil.getTemplateVersion(context));
        builder.append("&build=").append(context.getString(R.string.build));
        builder.append("&app_name="
                + context.getString(R.string.server_app_name));
        builder.append("&app_flag="
                + context.getString(R.string.server_app_flag));
        builder.append("&network=").append(NetworkStateHelper.getInstance().getNetworkName());
        return builder;
    }

    /**
     * Always adds defaultChFlag=1, and app_name and app_flag only when uri starts with "http";
     * BusinessUtil.appendParams puts them on the uri.
     */
    public static String buildSignedUrl(Context context, String uri) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("defaultChFlag", "1");
        if (uri.startsWith("http")) {
            map.put("app_name", context.getString(R.string.server_app_name));
            map.put("app_flag", context.getString(R.string.server_app_flag));
        }
        return BusinessUtil.appendParams(map, uri);
    }

    /**
     * Reads to end of stream and decodes UTF-8; an empty stream gives null rather than "". The
     * stream is not closed here.
     */
    public static String readString(InputStream input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        String content = null;
        int readed;
        while ((readed = input.read(buffer)) != -1) {
            if (readed > 0) {
                baos.write(buffer, 0, readed);
            }
        }
        if (baos.size() > 0) {
            content = baos.toString("utf-8");
        }
        return content;
    }

    public static String readGzipString(InputStream input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int readed;
        while ((readed = input.read(buffer)) != -1) {
            if (readed > 0) {
                baos.write(buffer, 0, readed);
            }
        }
        String content = null;
        if (baos.size() > 0) {
            byte[] data = baos.toByteArray();
            int[] re = BusinessUtil.decodeOffsets(data);
            // Per the ByteArrayInputStream constructor, re[0] is the start offset of the gzip data
            // within the received bytes and re[1] its length.
            ByteArrayInputStream bais = new ByteArrayInputStream(data, re[0], re[1]);
            InputStream gzipInput = new GZIPInputStream(bais);
            // baos is reused for the inflated bytes; the raw bytes were already copied out by
            // toByteArray.
            baos.reset();
            while ((readed = gzipInput.read(buffer)) != -1) {
                if (readed > 0) {
                    baos.write(buffer, 0, readed);
                }
            }
            gzipInput.close();
            // An empty reply yields null; only the gzip stream is closed here, not input.
            content = baos.toString("utf-8");
        }
        return content;
    }

    /**
     * Opens the file for overwrite and makes one attempt; a file that can't be opened returns
     * false without calling the listener.
     */
    public static boolean download(String url, File file, DownloadListener listener) {
        try {
            return downloadTo(url, new FileOutputStream(file), 1, listener);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the body of a 200 GET to output over up to time attempts, at least 1 and with no
     * upper bound. onError fires only on the final attempt, with null for a non-200 status; output
     * is closed on success and after the last attempt.
     */
    public static boolean downloadTo(String url, OutputStream output, int time, DownloadListener listener) {
        time = time <= 0 ? 1 : time;
        while (--time >= 0) {
            HttpEntity entity = null;
            InputStream input = null;
            long total = 0, current = 0;
            try {
                HttpGet get = new HttpGet(URI.create(url));
                HttpResponse response = HttpClientProvider.getClient().execute(get);
                if (response.getStatusLine().getStatusCode() == 200) {
                    entity = response.getEntity();
                    input = entity.getContent();
                    byte[] buffer = new byte[1024 * 8];
                    int readed;
                    total = 0;
                    current = 0;
                    Header lengthHeader = response.getFirstHeader("Content-Length");
                    String lengthValue = lengthHeader != null ? lengthHeader.getValue() : null;
                    if (lengthValue != null) {
                        // A Content-Length beyond int range throws NumberFormatException, handled
                        // by the catch like any other failure; without the header total stays 0.
                        total = Integer.parseInt(lengthValue);
                    }
                    while ((readed = input.read(buffer)) != -1) {
                        // Progress is reported before the chunk is written, so onProgress can
                        // count bytes whose write then fails.
                        current += readed;
                        if (listener != null) {
                            listener.onProgress(current, total);
                        }
                        output.write(buffer, 0, readed);
                    }
                    if (listener != null) {
                        listener.onComplete();
                    }
                    JsonUtils.closeQuietly(output);
                    return true;
                } else {
                    // Earlier failed attempts stay silent; time == 0 marks the last one.
                    if (time == 0 && listener != null) {
                        listener.onError(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (time == 0 && listener != null) {
                    listener.onError(e);
                }
            } finally {
                JsonUtils.closeQuietly((Closeable) input);
                // A retry may write only where nothing was written yet: once bytes are in, the
                // output is closed and the retries fail instead of appending a second copy.
                if (time == 0 || current > 0) {
                    JsonUtils.closeQuietly(output);
                }
                JsonUtils.releaseEntity(entity);
            }
        }
        // Reached only after every attempt has failed.
        return false;
    }
}
