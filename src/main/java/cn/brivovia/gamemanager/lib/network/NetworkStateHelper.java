/*
 * Maps the active connection to a NetworkState: no connected network gives UNAVAILABLE, Wi-Fi
 * gives WIFI, and any other link is classed by its mobile subtype as 2G, 2G over WAP, 4G or 3G.
 * init stores the application context once; until it runs, each look-up uses the application
 * object instead. The instance methods only turn the state into text for requests and pages, and
 * each one computes it fresh on every call.
 */
package cn.brivovia.gamemanager.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

/**
 * Reads the current network state from the system ConnectivityManager.
 */
public class NetworkStateHelper {

    private static final NetworkStateHelper instance = new NetworkStateHelper();

    private static Context context;

    private NetworkStateHelper() {
    }

    public static NetworkStateHelper getInstance() {
        return instance;
    }

    /** Keeps the application context used by later look-ups. */
    public static void init() {
        context = BrivoViaClientApplication.instance().getApplicationContext();
    }

    public static NetworkState getNetworkState() {
        Context ctx = context != null ? context : BrivoViaClientApplication.instance();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service counts as unavailable, and so does an active network that
        // is not yet connected.
        if (info == null || !info.isConnected()) {
            return NetworkState.UNAVAILABLE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkState.WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                String apn = info.getExtraInfo();
                // For example, an EDGE link whose extra info is "Net.WAP" lowercases to contain
                // "wap" and gives NET_2G_WAP; a null or other value gives NET_2G.
                return apn != null && apn.toLowerCase().contains("wap") ? NetworkState.NET_2G_WAP : NetworkState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkState.NET_4G;
            // Every subtype not listed above falls here and is reported as 3G, including unknown
            // ones and non-Wi-Fi links with no mobile subtype.
            default:
                return NetworkState.NET_3G;
        }
    }

    public static NetworkState getCurrentState() {
        return getNetworkState();
    }

    public static NetworkState getState() {
        return getNetworkState();
    }

    /** Name of the current network, as sent in request URLs. */
    public String getNetworkName() {
        return getNetworkState().getName();
    }

    /** Type of the current network, as handed to web pages. */
    public String getNetworkType() {
        return getNetworkState().getValue();
    }

    /** Network environment reported with push requests. */
    public String getNetworkEnv() {
        return getNetworkState().getName();
    }

    /**
     * Also true when there is no network at all.
     */
    public boolean isNotWifi() {
        return getNetworkState() != NetworkState.WIFI;
    }
}
