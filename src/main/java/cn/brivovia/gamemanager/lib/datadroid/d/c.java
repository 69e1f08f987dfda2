package cn.brivovia.gamemanager.lib.datadroid.d;

import java.util.List;
import java.util.Map;

/**
 * Result of a network connection: the response headers (a) and the body text (b).
 */
public final class c {

    public final Map<String, List<String>> a;
    public final String b;

    public c(Map<String, List<String>> headers, String body) {
        this.a = headers;
        this.b = body;
    }
}
