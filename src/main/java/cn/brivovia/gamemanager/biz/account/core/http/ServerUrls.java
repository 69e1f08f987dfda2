/*
 * Resolves the base URL for an account service. A host mapped for the service in
 * SessionState.serviceHosts is used if present; otherwise it falls back to the shared base URL
 * that setHost stores.
 */
package cn.brivovia.gamemanager.biz.account.core.http;

import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

public class ServerUrls {
    private static String baseUrl;

    static
    {
        baseUrl = null;
    }

    public ServerUrls()
    {
    }

    public static String getBaseUrl()
    {
        return baseUrl;
    }

    public static void setHost(String host)
    {
        if(!StringUtils.isEmpty(host))
            baseUrl = (new StringBuilder()).append("http://").append(host).append("/account/client").toString();
    }

    public static String getServiceUrl(String service)
    {
        String url = (String)SessionState.serviceHosts.get(service);
        // Returns null if the service has no mapped host and setHost has not yet received a
        // non-empty host.
        return StringUtils.isNotEmpty(url) ? (new StringBuilder()).append("http://").append(url).toString() : baseUrl;
    }

    public static String getServiceUrlByPrefix(String service)
    {
        if(service != null && service.length() > 0)
        {
            // The service name must contain a dot: account.login gives the prefix account, while a
            // name without a dot makes substring throw.
            String prefix = service.substring(0, service.indexOf("."));
            return getServiceUrl(prefix);
        } else
        {
            return null;
        }
    }
}
