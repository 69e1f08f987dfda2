package cn.brivovia.gamemanager.lib.datadroid.d;

import java.util.List;
import java.util.Map;

/**
 * Result of a network connection: the response headers and the body text.
 */
public final class ConnectionResult {

    public final Map<String, List<String>> headers;
    public final String body;

    public ConnectionResult(Map<String, List<String>> headers, String body) {
        this.headers = headers;
        this.body = body;
    }
}
