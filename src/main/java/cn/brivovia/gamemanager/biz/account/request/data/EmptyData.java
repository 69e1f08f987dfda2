/*
 * Marks a request that has no body: toJson returns null instead of an empty JSON object.
 */
package cn.brivovia.gamemanager.biz.account.request.data;

import org.json.JSONObject;

import cn.brivovia.gamemanager.biz.account.sdk.JsonSource;

/**
 * Request Data is empty
 */
public class EmptyData implements JsonSource {
    @Override
    public JSONObject toJson() {
        return null;
    }
}
