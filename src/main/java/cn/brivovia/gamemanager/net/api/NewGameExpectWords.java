/*
 * Loads one ad game list through the /combine endpoint, which takes an array of named service
 * requests and answers with an object keyed by those names. The operation sends a single
 * getGameList sub-request named after its section. It then unwraps two envelopes: the outer one
 * for the whole call and the inner one stored under the section name. The inner data, and its
 * paging info when present, are returned under the section name plus "Data" and "Page".
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.b.DataException;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Awaited new games: one getGameList sub-request through /combine, returned as newGameExpectWordsData
 * (and newGameExpectWordsPage).
 */
public class NewGameExpectWords implements Operation {

    private final String section;
    private final int type;
    private final int size;

    public NewGameExpectWords() {
        // Defaults are section "newGameExpectWords", ad type 105 and page size 3, so the result
        // keys are "newGameExpectWordsData" and "newGameExpectWordsPage".
        this("newGameExpectWords", 105, 3);
    }

    /** One getGameList section of the given ad type and page size, returned as sectionData. */
    protected NewGameExpectWords(String section, int type, int size) {
        this.section = section;
        this.type = type;
        this.size = size;
    }

    @Override
    public Bundle execute(Context context, Request request) throws DataException {
        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/combine"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("hasAdm", true);
            jsonArray.put(ApiUtil.buildServiceRequest(section,
                    "op.ad.adm.getGameList", params, ApiUtil.buildPageParams(1, size, "")));
            requestJson.setDataArray(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        Logger.debug(resultData.body);
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) throws DataException {
        Bundle resultBundle = new Bundle();
        ApiResponse<JSONObject> apiResponse = new ApiResponse<JSONObject>(jsonBody);
        if (!apiResponse.isSuccess()) {
            throw new DataException();
        }
        // The section's value is itself a full reply envelope, so it is parsed again from its
        // string form to read its own success flag, data and page.
        JSONObject item = apiResponse.getData().optJSONObject(section);
        ApiResponse<Object> itemResponse = item != null ? new ApiResponse<Object>(item.toString()) : null;
        // Failing both when the section is missing and when it reports failure means a returned
        // bundle always holds the Data key.
        if (itemResponse == null || !itemResponse.isSuccess()) {
            throw new DataException();
        }
        resultBundle.putString(section + "Data", itemResponse.getData().toString());
        if (itemResponse.getPage() != null) {
            resultBundle.putString(section + "Page", itemResponse.getPage().toString());
        }
        return resultBundle;
    }
}
