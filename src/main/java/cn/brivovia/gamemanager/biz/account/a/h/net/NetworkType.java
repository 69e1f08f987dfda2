package cn.brivovia.gamemanager.biz.account.a.h.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;

/**
 * Network facts for the account requests: connectivity, network type and the system HTTP proxy.
 */
public class NetworkType {

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Lower-case type name of the active network (e.g. "wifi", "mobile"), or null when offline.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected() || info.getTypeName() == null) {
            return null;
        }
        return info.getTypeName().toLowerCase();
    }

    /**
     * The system HTTP proxy host, or null when none is set.
     */
    public static String getProxyHost(Context context) {
        String host = System.getProperty("http.proxyHost");
        return TextUtils.isEmpty(host) ? null : host;
    }

    /**
     * The system HTTP proxy port, 80 when it is not set.
     */
    public static int getProxyPort(Context context) {
        try {
            return Integer.parseInt(System.getProperty("http.proxyPort"));
        } catch (Exception e) {
            return 80;
        }
    }

    /**
     * True when a proxy host is set and the active network is not Wi-Fi.
     */
    public static boolean isProxyEnabled(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return getProxyHost(context) != null && (info == null || info.getType() != ConnectivityManager.TYPE_WIFI);
    }

    public static HttpHost getProxy(Context context) {
        return isProxyEnabled(context) ? new HttpHost(getProxyHost(context), getProxyPort(context)) : null;
    }
}
