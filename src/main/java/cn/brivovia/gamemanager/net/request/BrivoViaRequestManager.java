/*
 * Holds the app's single request manager, bound to BrivoViaRequestService, together with one
 * static cache. getInstance creates the manager once under the class lock. getCache builds an
 * ExpiringCache on first use, trims its database and sets the request_ key prefix before returning
 * it.
 */
package cn.brivovia.gamemanager.net.request;

import android.content.Context;

import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestManager;
import cn.brivovia.gamemanager.module.cache.ExpiringCache;
import cn.brivovia.gamemanager.net.service.BrivoViaRequestService;

public final class BrivoViaRequestManager extends RequestManager {
    private static BrivoViaRequestManager instance;
    private static ExpiringCache cache;

    public synchronized static BrivoViaRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrivoViaRequestManager(context);
        }
        return instance;
    }

    private BrivoViaRequestManager(Context context) {
        super(context, BrivoViaRequestService.class);
    }

    @Override
    public ExpiringCache getCache() {
        if (cache == null) {
            cache = new ExpiringCache(102400);
            cache.trimDatabase();
            cache.setKeyPrefix("request_");
        }
        return cache;
    }
}
