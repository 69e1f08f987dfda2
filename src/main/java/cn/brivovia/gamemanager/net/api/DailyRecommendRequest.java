/*
 * Loads the two daily-recommendation feeds in a single call to the /combine endpoint. execute
 * builds a JSON array of two service requests, each naming a result key, the op.ad.adm.getGameList
 * service, its params and its paging, and sets that array as the envelope's data. The combined
 * response holds one sub-response per key. parseResponse wraps each sub-response in its own
 * ApiResponse and copies its data and page strings out under key-prefixed names. The call fails
 * with DataException when the outer response fails or when neither sub-response succeeds.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyRecommendRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        CacheableRequest cacheableRequest = new CacheableRequest(context, ApiUtil.buildUrlFor("/combine"), request);
        cacheableRequest.setJsonRequest(true);
        cacheableRequest.setJsonResponse(true);
        RequestJson requestJson = ApiUtil.getCommonParams(context);
        // Each element comes from ApiUtil.buildServiceRequest. Its first argument is the key under
        // which that reply appears in the combined response, and parseResponse looks up exactly
        // these two keys.
        JSONArray dailyRecommendJsonArray = new JSONArray();
        try {
            JSONObject params1 = new JSONObject();
            // The two entries differ only in key, type (100 versus 400) and the second paging
            // argument (1 versus 3). Renaming a key here without changing parseResponse would
            // silently drop that feed's results.
            params1.put("type", 100);
            params1.put("hasAdm", true);
            dailyRecommendJsonArray.put(ApiUtil.buildServiceRequest("dailyRecommendIcons",
                    "op.ad.adm.getGameList", params1, ApiUtil.buildPageParams(1, 1, "")));

            JSONObject params2 = new JSONObject();
            params2.put("type", 400);
            params2.put("hasAdm", true);
            dailyRecommendJsonArray.put(ApiUtil.buildServiceRequest("dailyRecommendWords",
                    "op.ad.adm.getGameList", params2, ApiUtil.buildPageParams(1, 3, "")));

            // If any put above fails, the exception is printed and the array may never be
            // attached, yet the body is still sent.
            requestJson.setDataArray(dailyRecommendJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(requestJson.toString());
        cacheableRequest.setBody(requestJson.toString());
        cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
        Logger.debug(resultData.body);
        return parseResponse(resultData.body);
    }

    private Bundle parseResponse(String jsonBody) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
        Logger.debug(jsonBody);
        Bundle resultBundle = new Bundle();
        ApiResponse apiResponse = new ApiResponse(jsonBody);
        if (apiResponse.isSuccess()) {
            JSONObject apiData = (JSONObject) apiResponse.getData();

            // successCount counts sub-responses that succeeded. For example, icons succeeding and
            // words failing gives 1, so the Bundle carries only the two icon keys and no exception
            // is thrown.
            int successCount = 0;
            try {
                JSONObject dailyRecommendIcons = null;
                // A missing key leaves the local null and the block is skipped, which counts the
                // same as a failed sub-response.
                if (apiData.has("dailyRecommendIcons")) {
                    dailyRecommendIcons = apiData.getJSONObject("dailyRecommendIcons");
                }
                if (dailyRecommendIcons != null) {
                    // The sub-object is re-serialised and parsed as a complete response in its own
                    // right, so its own success flag, data and page are read.
                    ApiResponse dailyRecommendIconsResponse = new ApiResponse(dailyRecommendIcons.toString());
                    if (dailyRecommendIconsResponse.isSuccess()) {
                        successCount++;
                        resultBundle.putString("dailyRecommendIconsData", dailyRecommendIconsResponse.getData().toString());
                        // The page is optional; only when it is present is the
                        // "dailyRecommendIconsPage" key added.
                        if (dailyRecommendIconsResponse.getPage() != null) {
                            resultBundle.putString("dailyRecommendIconsPage", dailyRecommendIconsResponse.getPage().toString());
                        }

                        Logger.debug("dailyRecommendIcons");
                    }
                }

                JSONObject dailyRecommendWords = null;
                if (apiData.has("dailyRecommendWords")) {
                    dailyRecommendWords = apiData.getJSONObject("dailyRecommendWords");
                }
                if (dailyRecommendWords != null) {

                    ApiResponse dailyRecommendWordsResponse = new ApiResponse(dailyRecommendWords.toString());
                    if (dailyRecommendWordsResponse.isSuccess()) {
                        successCount++;
                        // Words results are stored under the "dailyRecommendWords" prefix, so both
                        // feeds can sit in one Bundle without clashing.
                        resultBundle.putString("dailyRecommendWordsData", dailyRecommendWordsResponse.getData().toString());
                        if (dailyRecommendWordsResponse.getPage() != null) {
                            resultBundle.putString("dailyRecommendWordsPage", dailyRecommendWordsResponse.getPage().toString());
                        }
                        Logger.debug("dailyRecommendWords");
                    }
                }
                // This is reached only when neither block added anything, for example when both
                // keys are absent or both sub-responses report failure.
                if (successCount == 0) {
                    throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
        }
        return resultBundle;
    }
}
