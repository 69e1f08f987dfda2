/*
 * Callback pair that receives a JSONObject on success or failure.
 */
package cn.brivovia.gamemanager.module.download;

import org.json.JSONObject;

public interface JsonResultListener {
    void onSuccess(JSONObject json);

    void onFailure(JSONObject json);
}
