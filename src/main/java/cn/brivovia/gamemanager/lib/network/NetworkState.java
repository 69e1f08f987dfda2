package cn.brivovia.gamemanager.lib.network;

/**
 * The kind of network the device is on. The ordinal travels in NETWORK_STATE_CHANGED messages.
 */
public enum NetworkState {
    UNAVAILABLE("unavailable", "none", ""),
    WIFI("wifi", "wifi", ""),
    NET_2G("2g", "mobile", "2g"),
    /** 2G through a WAP access point. */
    NET_2G_WAP("2gwap", "mobile", "2g"),
    NET_3G("3g", "mobile", "3g"),
    NET_4G("4g", "mobile", "4g");

    private final String name;
    private final String typeName;
    private final String subTypeName;

    NetworkState(String name, String typeName, String subTypeName) {
        this.name = name;
        this.typeName = typeName;
        this.subTypeName = subTypeName;
    }

    /** Short name, e.g. "wifi" or "3g"; also the value sent to the server. */
    public String getName() {
        return name;
    }

    public String getValue() {
        return name;
    }

    /** "wifi", "mobile" or "none". */
    public String getTypeName() {
        return typeName;
    }

    /** Mobile generation ("2g", "3g", "4g"), empty otherwise. */
    public String getSubTypeName() {
        return subTypeName;
    }

    public boolean isAvailable() {
        return this != UNAVAILABLE;
    }

    public boolean isConnected() {
        return isAvailable();
    }
}
