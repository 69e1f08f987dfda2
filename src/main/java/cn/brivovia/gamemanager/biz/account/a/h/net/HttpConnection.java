/*
 * Sends a POST body to a URL and returns the response bytes, using either HttpURLConnection or an
 * Apache DefaultHttpClient chosen by SDK level and proxy state. Both paths check that the network
 * is available and use the same timeout. Both send form-urlencoded content and record the outcome
 * in responseCode: the HTTP status, or -1 for no network, -2 when the client path got no response,
 * or -4 after cancellation. The cancelled flag, connection and httpClient are instance fields
 * cleared at the end of every request.
 */
package cn.brivovia.gamemanager.biz.account.a.h.net;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.biz.account.sdk.SystemUtil;

public class HttpConnection {
	protected String userAgent = "";
	protected HttpHost proxyHost = null;
	protected Context context = null;
	private String pendingUrl = null;
	/**
	 * Holds the last real HTTP status; unlike responseCode it is never set to a negative code.
	 */
	private int lastStatusCode = -1;
    private HttpURLConnection connection = null;
    private HttpClient httpClient = null;
    
    /**
     * Checked before sending and again in each catch and finally. When true, any content is
     * dropped, responseCode becomes -4 and the flag is reset to false.
     */
    private boolean cancelled = false;

	protected int responseCode;
	/**
	 * One verifier instance is shared by every client that createHttpClient builds.
	 */
	private static X509HostnameVerifier hostnameVerifier = new CheckingHostnameVerifier();

	public HttpConnection() {
		this.context = SystemUtil.getContext();
		this.proxyHost = NetworkType.getProxy(context);
	}

	/**
	 * Returns milliseconds, used for both connect and read timeouts: 40000 through a proxy, 20000
	 * without.
	 */
	public static int getTimeout(Context p_oContext) {
	    return NetworkType.isProxyEnabled(p_oContext) ? 40000 : 20000;
		
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	/**
	 * SDK level 9 or above always uses HttpURLConnection. Below 9, an enabled proxy or a level of
	 * 7 or lower selects the Apache client, so only level 8 without a proxy reaches
	 * HttpURLConnection. Example: level 8 with a proxy goes to postWithHttpClient, and level 10
	 * with a proxy goes to postWithUrlConnection.
	 */
	public byte[] post(String url, byte[] postData) throws IOException {
	    if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
            return postWithUrlConnection(url, postData);
        }
	    
	    if (NetworkType.isProxyEnabled(context)) {
            return postWithHttpClient(url, postData);
        }

        if (Integer.parseInt(Build.VERSION.SDK) <= 7) {
            return postWithHttpClient(url, postData);
        }
        else {
            return postWithUrlConnection(url, postData);
        }

	}
	
    /**
     * 采用httpclient连接
     * @param url
     * @param postData
     * @return
     */
    private byte[] postWithHttpClient(String url, byte[] postData) throws IOException {
        // Returns null when the network is down, on cancellation or when no response arrived;
        // otherwise the full entity body. Failures that are not cancellations are rethrown after
        // finally runs.
        HttpResponse httpResponse = null;
        byte[] content = null;
        if (!NetworkType.isNetworkAvailable(this.context)) {
            this.responseCode = -1;
        } else {
            try {
                // A fresh client with its own connection manager is built per request and shut
                // down in finally, so no connection outlives this call.
                this.httpClient = createHttpClient(context, userAgent);

                HttpPost httpPost = new HttpPost(url);

                // header
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                httpPost.setEntity(new ByteArrayEntity(postData));
                // If cancelled before execute, nothing is sent, and finally turns the missing
                // response into -4.
                if (!cancelled) {
                    httpResponse = this.httpClient.execute(httpPost);

                    // The body is read whatever the status is; the status itself is taken in
                    // finally.
                    content = EntityUtils.toByteArray(httpResponse.getEntity());
                }
            } catch (ClientProtocolException localClientProtocolException) {
                // After cancellation a failure is expected and becomes -4 instead of propagating.
                if (cancelled) {
                    AccountLog.debug("HttpConnection", "getBodyStrByPostHttpClient",
                            "主动断开HTTP连接");
                    this.responseCode = -4;
                } else {
                    throw localClientProtocolException;
                }
            } catch (IOException localIOException) {
                if (cancelled) {
                    AccountLog.debug("HttpConnection", "getBodyStrByPostHttpClient",
                            "主动断开HTTP连接");
                    this.responseCode = -4;
                } else {
                    throw localIOException;
                }

            } finally {
                // This also runs after a rethrow. It overwrites a -4 from a catch with -2 when
                // there is no response, and the cancelled check below puts -4 back.
                if (httpResponse != null) {
                    this.responseCode = httpResponse.getStatusLine().getStatusCode();
                    this.lastStatusCode = this.responseCode;
                } else {
                    this.responseCode = -2;
                }
                if (cancelled) {
                    this.responseCode = -4;
                    content = null;
                }
                
                // Reset so the next request on this instance starts uncancelled.
                cancelled = false;
                // The connection manager is shut down on every path once the request is over.
                if (this.httpClient != null) {
                    this.httpClient.getConnectionManager().shutdown();
                }
                this.connection = null;
                this.httpClient = null;
            }

        }
        return content;
    }
    
    /**
     * Registers http on port 80 and https on 443 with the shared verifier. If building the SSL
     * factory throws, the error is only printed and the client supports plain http alone.
     * userAgent must be non-null; it is applied only when non-empty.
     */
    protected static DefaultHttpClient createHttpClient(Context context, String userAgent) {
        SchemeRegistry localSchemeRegistry = new SchemeRegistry();
        // 设定端口和端口类型
        localSchemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        try {
            SSLSocketFactory localSSLSocketFactory = SSLSocketFactory.getSocketFactory();
            // 设定主机名校验
            localSSLSocketFactory.setHostnameVerifier(hostnameVerifier);
            localSchemeRegistry.register(new Scheme("https",
                    localSSLSocketFactory, 443));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpParams httpParams = new BasicHttpParams();
 
        final ThreadSafeClientConnManager oConnectionManager = new ThreadSafeClientConnManager(
                httpParams, localSchemeRegistry);

        // 设置参数
        if (userAgent.length() > 0)
            httpParams.setParameter("http.useragent", userAgent);
        HttpConnectionParams.setConnectionTimeout(httpParams,
                getTimeout(context));
        HttpConnectionParams.setSoTimeout(httpParams,
                getTimeout(context));

        DefaultHttpClient httpClient = new DefaultHttpClient(
                oConnectionManager, httpParams);
 
        setProxy(httpClient, context);
        httpClient.addRequestInterceptor(new RequestInterceptor());
        httpClient.addResponseInterceptor(new ResponseInterceptor());
        return httpClient;
    }

	/**
	 * 利用UrlConnection来提交Post请求
	 * @param url
	 * @param data
	 */
	private byte[] postWithUrlConnection(String url, byte[] data) throws IOException {
		// Same result contract as postWithHttpClient, except that there is no -2 case.
		byte[] content = null;
		Context m_oContext = this.context;
		if (!NetworkType.isNetworkAvailable(m_oContext)) {
			this.responseCode = -1;
		} else {
			try {
				URL url1;  
	            
		        url1 = new URL(url); 
                
		        this.connection = (HttpURLConnection) url1.openConnection();
		        this.connection.setConnectTimeout(getTimeout(m_oContext));
		        this.connection.setReadTimeout(getTimeout(m_oContext));
		        this.connection.setDoOutput(true);
		        this.connection.setDoInput(true);
		        this.connection.setRequestMethod("POST");
		        this.connection.setUseCaches(false);
		        this.connection.setInstanceFollowRedirects(true); 
		        this.connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				// A JVM-wide property: it turns off keep-alive for every HttpURLConnection in the
				// process.
				System.setProperty("http.keepAlive", "false");
				
				// The proxy properties are set or cleared on every call because they are global
				// and would otherwise keep the values left by an earlier request.
				if (NetworkType.isProxyEnabled(this.context)) {
	            	String proxy = NetworkType.getProxyHost(this.context);
	            	if (proxy != null) {
		            	System.setProperty("http.proxyHost", proxy);
		            	System.setProperty("http.proxyPort", String.valueOf(NetworkType.getProxyPort(this.context)));
	            	} else {
	            		System.clearProperty("http.proxyHost");
	            		System.clearProperty("http.proxyPort");
	            	}
	            } else {
	            	System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
	            }
			    
		        // connect() runs before the cancel check, so a cancelled request can still open a
		        // connection, but it sends no body.
		        this.connection.connect();
		        
		        if (!cancelled) {
    		        DataOutputStream out = new DataOutputStream(this.connection.getOutputStream());
    		
    		        out.write(data);
    
    		        out.flush();
    		        this.responseCode = this.connection.getResponseCode();
    		        this.lastStatusCode = this.responseCode;
    		        out.close();
    		        // responseCode already holds the status when getInputStream throws for an
    		        // error status (400 or above), so a caller can still read it after the
    		        // exception.
    		        content = readStream(this.connection.getInputStream());
    		        this.connection.disconnect();
		        }
		        
			} catch (ClientProtocolException localClientProtocolException) {
			    if (cancelled) {
			        AccountLog.debug("HttpConnection", "getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
                    this.responseCode = -4;
                } else {
                    throw localClientProtocolException;
                }
			} catch (IOException localIOException) {
			    if (cancelled) {
			        AccountLog.debug("HttpConnection", "getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
                    this.responseCode = -4;
                } else {
                    throw localIOException;
                }

			} finally {
			    
			    // As on the client path, cancellation discards any content already read and forces
			    // -4.
			    if (cancelled) {
                    this.responseCode = -4;
                    content = null;
                }

			    
			    cancelled = false;
			    if (this.connection != null) {
			        this.connection.disconnect();
			    }
			    this.connection = null;
                this.httpClient = null;
			}

		}
		return content;
	}
	
	/**
	 * Reads 1024-byte chunks until end of stream; the stream is not closed here.
	 */
	private static byte[] readStream(InputStream in) throws IOException {
		 ByteArrayOutputStream bout = new ByteArrayOutputStream();
		 byte[] buffer = new byte[1024];
		 int len = -1;
		 while ((len = in.read(buffer, 0, 1024)) != -1) {
			 bout.write(buffer, 0, len);
		 }
		 return bout.toByteArray();
	}
	

	/**
	 * Sets a default proxy route only when a proxy is enabled and its host is non-null; otherwise
	 * the client connects directly.
	 */
	private static void setProxy(DefaultHttpClient httpClient, Context p_oContext) {
		if (NetworkType.isProxyEnabled(p_oContext)) {
			String proxy = NetworkType.getProxyHost(p_oContext);
			if (proxy != null) {
				HttpHost proxyHost = new HttpHost(proxy, NetworkType.getProxyPort(p_oContext));
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
			}
		}
	}

}
