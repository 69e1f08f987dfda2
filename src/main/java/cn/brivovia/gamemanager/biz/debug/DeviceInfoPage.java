/*
 * Builds a fixed list of text rows from Build, the display metrics, BusinessUtil and the app's
 * configured hosts, and shows them in the ListView that serves as the page's root view.
 */
package cn.brivovia.gamemanager.biz.debug;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

/**
 * Debug page listing device and client details.
 */
public class DeviceInfoPage extends BaseWebPage {

    public DeviceInfoPage(Context context) {
        // The ListView passed here is the root view that is cast back below to attach the adapter.
        super(context, new ListView(context));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Rows are read once in the constructor, so values that change later, such as overridden
        // hosts, show only on a newly built page.
        String[] rows = {
                "model: " + Build.MODEL,
                "manufacturer: " + Build.MANUFACTURER,
                "sdk: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")",
                "screen: " + dm.widthPixels + "x" + dm.heightPixels + " @" + dm.densityDpi,
                "version: " + BusinessUtil.getVersionName(context),
                "channel: " + BusinessUtil.getChannelId(context),
                "template: " + BusinessUtil.getTemplateVersion(context),
                "imei: " + BusinessUtil.getImei(context),
                "api host: " + app.getApiHost(),
                "h5 api host: " + app.getH5ApiHost(),
        };
        ((ListView) getRootView()).setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
    }
}
