/*
 * Builds the request body sent to the server: a JSONObject with a client block and optional id,
 * data and page entries. The six-argument constructor fills one static clientInfo object and puts
 * it under client, so every instance built that way refers to the same object and shows the values
 * from the latest call. setExtra must run before putExtra, because putExtra reads client.ex with
 * getJSONObject, which throws JSONException when that key is missing.
 */
package cn.brivovia.gamemanager.net.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数规范JSON格式
 */
public final class RequestJson extends JSONObject {

    /**
     * Shared by all instances; the constructor writes into it and stores a reference to it.
     */
    private static JSONObject clientInfo = new JSONObject();

    public RequestJson(String json) throws JSONException {
        // Parses an existing body; if that body has no client object, setExtra and putExtra throw
        // JSONException.
        super(json);
    }

    /**
     * @param caller       调用者
     * @param os           操作系统
     * @param ver          客户端版本号
     * @param uuid         设备唯一号
     * @param ch           渠道号
     * @param hideVersions 写入 tpl_ver
     * @throws JSONException
     */
    public RequestJson(String caller, String os, String ver, String uuid, String ch,
                       String hideVersions) throws JSONException {
        clientInfo.put("caller", caller);
        clientInfo.put("os", os);
        clientInfo.put("ver", ver);
        clientInfo.put("uuid", uuid);
        clientInfo.put("ch", ch);
        clientInfo.put("tpl_ver", hideVersions);

        this.put("client", clientInfo);
    }

    /**
     * 设置扩展对象
     */
    public void setExtra(JSONObject extraObject) throws JSONException {
        getJSONObject("client").put("ex", extraObject);
    }

    /**
     * 添加扩展参数
     */
    public void putExtra(String key, Object value) throws JSONException {
        getJSONObject("client").getJSONObject("ex").put(key, value);
    }

    /**
     * @param id 客户端请求时的编号
     * @throws JSONException
     */
    public void setId(long id) throws JSONException {
        this.put("id", id);
    }

    /**
     * @param data 提交给服务端的数据
     * @throws JSONException
     */
    public void setData(JSONObject data) throws JSONException {
        this.put("data", data);
    }

    /**
     * Writes the same data key as setData, so whichever of the two runs last wins.
     */
    public void setDataArray(JSONArray data) throws JSONException {
        this.put("data", data);
    }

    /**
     * 翻页公用部分
     */
    public void setPage(int page, int size, String order) throws JSONException {
        // Replaces any page entry set earlier, including one from setPageObject.
        JSONObject pageObject = new JSONObject();
        pageObject.put("page", page);
        pageObject.put("size", size);
        pageObject.put("order", order);
        this.put("page", pageObject);
    }

    /**
     * 翻页公用部分
     */
    public void setPageObject(JSONObject pageObject) throws JSONException {
        this.put("page", pageObject);
    }
}
