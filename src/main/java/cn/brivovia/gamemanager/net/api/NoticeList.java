package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;

/**
 * Push message list: the request's "body" (client and installed-app info) is posted as is, and
 * the reply ({total, noticelist}) is returned unparsed under "notification_list".
 */
public class NoticeList implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        String url = ApiUtil.buildUrl(context, "/tclient/noticelist.html");
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        cacheableRequest.setCacheable(false);
        cacheableRequest.setBody(request.getString("body"));
        ConnectionResult response = cacheableRequest.execute();
        Logger.debug(response.body);
        Bundle bundle = new Bundle();
        bundle.putString("notification_list", response.body);
        return bundle;
    }
}
