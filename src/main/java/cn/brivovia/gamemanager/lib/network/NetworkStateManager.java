package cn.brivovia.gamemanager.lib.network;

/**
 * Gives the current network state by name, for callers that report it as text.
 */
public class NetworkStateManager {

    private static final NetworkStateManager instance = new NetworkStateManager();

    public static NetworkStateManager getInstance() {
        return instance;
    }

    public String getNetworkState() {
        return NetworkStateHelper.getNetworkState().getName();
    }
}
