/*
 * Asks the server for the increment count since a given lastTime and stores the server's current
 * time in preferences. execute puts the Request's "lastTime" into the envelope and posts it.
 * parseResponse returns incrCount and currTime in the Bundle, then writes currTime as a string to
 * the application preferences under get_gift_incr_count_last_time. A failed response raises
 * DataException.
 */
package cn.brivovia.gamemanager.net.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.datadroid.e.Operation;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.cache.CacheableRequest;
import cn.brivovia.gamemanager.net.json.ApiResponse;
import cn.brivovia.gamemanager.net.json.RequestJson;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftIncrCountRequest implements Operation {

  @Override
  public Bundle execute(Context context, Request request) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {

    String url = ApiUtil.buildUrlFor("/api/op.ka.basic.getIncrCount");
    CacheableRequest cacheableRequest = new CacheableRequest(
        context, url, request
    );
    cacheableRequest.setJsonRequest(true);
    cacheableRequest.setJsonResponse(true);
    JSONObject jo = new JSONObject();
    RequestJson requestJson = ApiUtil.getCommonParams(context);
    try {
      // lastTime is read and sent as a string, matching how parseResponse stores currTime in
      // preferences as a string.
      jo.put("lastTime", request.getString("lastTime"));
      requestJson.setData(jo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Logger.debug(requestJson.toString());
    cacheableRequest.setBody(requestJson.toString());
    cn.brivovia.gamemanager.lib.datadroid.d.ConnectionResult resultData = cacheableRequest.execute();
    Logger.debug(resultData.body);
    return parseResponse(resultData.body);
  }

  private Bundle parseResponse(String jsonBody) throws cn.brivovia.gamemanager.lib.datadroid.b.DataException {
    Bundle bundle = new Bundle();
    ApiResponse apiResponse = new ApiResponse(jsonBody);
    if (apiResponse.isSuccess()) {
      JSONObject data = (JSONObject) apiResponse.getData();
      try {
        // getInt and getLong throw if a field is absent. The preference write below is then
        // skipped, and the Bundle may hold only incrCount or nothing.
        bundle.putInt("incrCount", data.getInt("incrCount"));
        bundle.putLong("currTime", data.getLong("currTime"));

        SharedPreferences.Editor editor = BrivoViaClientApplication.instance().getPreferences().edit();
        // currTime is read back from the Bundle and converted to text, so 1500 is stored as
        // "1500".
        editor.putString("get_gift_incr_count_last_time", String.valueOf(bundle.getLong("currTime")));
        // commit writes synchronously, so the preference is stored before the Bundle is returned.
        editor.commit();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }else{
      throw new cn.brivovia.gamemanager.lib.datadroid.b.DataException();
    }
    return bundle;
  }
}
