/*
 * Process-wide statistics reporter bound to the application context. It supplies the upload URL
 * and the priority 0 used to tag and select stored records.
 */
package cn.brivovia.gamemanager.biz.n;

import android.content.Context;
import android.os.Build;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.net.api.RequestUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class StatReporter extends AbstractStatReporter {

    private static StatReporter instance;

    // 统计上报的url
    private URL statUrl;

    /**
     * Synchronized, so only one instance is created even when several threads call this first.
     */
    public static synchronized StatReporter getInstance() {
        if (instance == null)
            instance = new StatReporter(BrivoViaClientApplication.instance());
        return instance;
    }


    private StatReporter(Context context) {
        super(context);
    }

    @Override
    protected URL getUrl() {
        // The URL is built once and cached. If it fails to parse, it stays null, postPayload
        // refuses to send, and the next call tries again.
        if (statUrl == null) {
            StringBuilder tmp = new StringBuilder(RequestUtils.buildUrl(appContext,"/stat.html"));
            tmp.append("&sv=3");
            tmp.append("&model=").append(JsonUtils.encode(android.os.Build.MODEL));
            tmp.append("&api_level=").append(Build.VERSION.SDK_INT);
            tmp.append("&ui=").append(BusinessUtil.getEncodedImei(appContext));
            try {
                statUrl = new URL(tmp.toString());
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
        }
        return statUrl;
    }

    @Override
    protected int getPriority() {
        // This value tags the records sendPayload stores and selects them in loadStats.
        return 0;
    }
}
