package cn.brivovia.gamemanager.lib.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * The HTTP client shared by the network code: pooled connections, 20 s timeouts.
 */
public final class HttpClientProvider {

    private static final int TIMEOUT_MILLIS = 20000;

    private static HttpClient client;

    private HttpClientProvider() {
    }

    public static synchronized HttpClient getClient() {
        if (client == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
                    .setSocketTimeout(TIMEOUT_MILLIS).build();
            client = HttpClientBuilder.create().setDefaultRequestConfig(config)
                    .setMaxConnTotal(20).setMaxConnPerRoute(10).build();
        }
        return client;
    }
}
