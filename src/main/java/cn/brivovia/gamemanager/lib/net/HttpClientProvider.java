/*
 * Builds one Apache HttpClient on the first getClient call and returns that same instance to every
 * later caller. Because the method is synchronized, two threads can never build two clients.
 */
package cn.brivovia.gamemanager.lib.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The HTTP client shared by the network code: pooled connections, 20 s timeouts. Plain http
 * only: the platform's own org.apache.http.conn.ssl classes break the library's SSL factory.
 */
public final class HttpClientProvider {

    private static final int TIMEOUT_MILLIS = 20000;

    private static HttpClient client;

    private HttpClientProvider() {
    }

    public static synchronized HttpClient getClient() {
        if (client == null) {
            // Only the connect and socket read timeouts are set here; waiting for a free pooled
            // connection keeps the library default.
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
                    .setSocketTimeout(TIMEOUT_MILLIS).build();
            PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(RegistryBuilder
                    .<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            // No more than 20 connections are open in total and 10 per host route, so one server
            // cannot hold the whole pool.
            pool.setMaxTotal(20);
            pool.setDefaultMaxPerRoute(10);
            client = HttpClientBuilder.create().setDefaultRequestConfig(config).setConnectionManager(pool).build();
        }
        return client;
    }
}
