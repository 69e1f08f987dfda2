/*
 * Sends a caller-supplied JSON request to a caller-supplied URL, with page and data given as JSON
 * text in the Request. execute wraps them in the common envelope, adds the device imei from
 * BusinessUtil, posts the result and returns the raw response body under responseKey. It returns
 * null when no URL is given and throws DataException when the page or data text cannot be parsed.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RawPostRequest implements Operation {
    /**
     * Callers read the result from the Bundle by this key. Because the field is public, static and
     * mutable, reassigning it changes the key for every later call.
     */
    public static String responseKey = "response";

    @Override
    public Bundle execute(Context context, Request request)
            throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        String url = request.getString("url");
        Logger.debug(url);
        // A missing URL is signalled by a null Bundle rather than an exception, so callers must
        // handle both outcomes.
        if (url == null) {
            return null;
        }
        String data = request.getString("data");
        String page = request.getString("page");
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        try {
            // page is parsed first. If page or data is not valid JSON, nothing is sent and the
            // request fails.
            requestJson.setPageObject(new JSONObject(page));

            // data may be either a JSON array or a JSON object
            if (data.startsWith("[")) {
                requestJson.setDataArray(new JSONArray(data));
            } else if (data.startsWith("{")) {
                requestJson.setData(new JSONObject(data));
            }

            // Text that starts with neither bracket, for example leading whitespace, sets no data
            // and the envelope goes out without it. The imei comes from BusinessUtil, not from the
            // Request.
            requestJson.putExtra("imei", BusinessUtil.getImei(context));


        } catch (JSONException e) {
            e.printStackTrace();
            throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
        }
        Logger.debug(requestJson.toString());
        // The caller's URL is used exactly as given, without buildUrlFor.
        CacheableRequest cacheableRequest = new CacheableRequest(context, url, request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        Logger.debug(resultData.body);
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) {
        Bundle resultBundle = new Bundle();
        // The body is returned unparsed; checking for success is left to the caller.
        resultBundle.putString(responseKey, jsonBody);
        Logger.debug("parseResult");
        return resultBundle;
    }
}
