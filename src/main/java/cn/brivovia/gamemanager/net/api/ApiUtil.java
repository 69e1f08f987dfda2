package cn.brivovia.gamemanager.net.api;

import android.content.Context;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLs and JSON request parts shared by the request operations. All URLs start at the API host
 * setting of the Application.
 */
public class ApiUtil {

    /**
     * API host + path + the client query parameters (platform, version, uuid, channel, ...).
     */
    public static String buildUrl(Context context, String path) {
        return NetClient.buildUrl(context, path).toString();
    }

    /**
     * API host + path, for the JSON services whose client data travels in the body.
     */
    public static String buildUrlFor(String path) {
        return BrivoViaClientApplication.instance().getApiHost() + path;
    }

    /**
     * A request body holding the client block (caller, os, version, uuid, channel, template
     * version) and an empty extra object that operations may add to (putExtra).
     */
    public static RequestJson getCommonParams(Context context) {
        try {
            RequestJson requestJson = new RequestJson(context.getString(R.string.server_app_name), "android",
                    InstalledPackageUtil.getVersionName(context), BusinessUtil.getUuid(context),
                    BusinessUtil.getChannelId(context), BusinessUtil.getTemplateVersion(context));
            requestJson.setExtra(new JSONObject());
            return requestJson;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Paging part of a request: {page, size, order}.
     */
    public static JSONObject buildPageParams(int page, int size, String order) throws JSONException {
        JSONObject pageObject = new JSONObject();
        pageObject.put("page", page);
        pageObject.put("size", size);
        pageObject.put("order", order);
        return pageObject;
    }

    /**
     * One sub-request of a /combine call. The reply's data holds the sub-reply under the same id.
     */
    public static JSONObject buildServiceRequest(String id, String service, JSONObject data, JSONObject page)
            throws JSONException {
        JSONObject item = new JSONObject();
        item.put("id", id);
        item.put("service", service);
        item.put("data", data);
        if (page != null) {
            item.put("page", page);
        }
        return item;
    }
}
