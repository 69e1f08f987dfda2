/*
 * Wraps one server reply of the form id, state, data and page, either parsed from a JSON string or
 * built from an id, data and state. The parsing constructor copies each top-level field that is
 * present, and isSuccess combines getCode's reading of state.code with a check that data exists. A
 * parse failure is only printed, leaving every field null, so the caller then sees code -1 and
 * isSuccess false.
 */
package cn.brivovia.gamemanager.net.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端返回标准JSON格式
 */
public final class ApiResponse<T> {

    private JSONObject json;

    // 服务器回传参数
    private String id;
    private JSONObject state;
    private Object data;
    private JSONObject page;

    public ApiResponse(String jsonStr) {
        try {
            json = new JSONObject(jsonStr);

            //服务器回传参数
            id = json.has("id") ? json.getString("id") : null;
            state = json.has("state") ? json.getJSONObject("state") : null;
            // data keeps whatever org.json produced (object, array, string, number, boolean or
            // JSONObject.NULL); getData casts it unchecked, so a wrong T fails only where the
            // caller uses the value.
            data = json.has("data") ? json.get("data") : null;
            page = json.has("page") ? json.getJSONObject("page") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ApiResponse(String id, Object data, JSONObject state) {
        try {
            json = new JSONObject();
            this.id = id;
            this.state = state;
            this.data = data;

            // org.json's put removes a key whose value is null, so a null argument leaves that key
            // out of getJson(); page is never set here, so getPage returns null.
            json.put("id", this.id);
            json.put("data", this.data);
            json.put("state", this.state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * 返回参数中的id
     */
    public String getId() {
        return id;
    }

    /**
     * 服务器返回对象中的data
     */
    @SuppressWarnings("unchecked")
    public T getData() {
        return (T) data;
    }

    public int getCode() {
        int code = -1;
        try {
            // Gives -1 when state is missing, has no code, or code cannot be read as an int.
            if (state != null && state.has("code")) {
                code = state.getInt("code");
            }
        } catch (JSONException e) {
        }
        return code;
    }


    public JSONObject getPage() {
        return page;
    }

    public boolean isSuccess() {
        boolean flag = false;

        // A reply with code 200 but no data key still counts as a failure.
        if (json == null || data == null) {
            flag = false;
        } else {

            switch (getCode()) {

                // 视为成功的状态码
                case 200:
                case 2000000:
                case 2000001:
                    flag = true;
                    break;

                default:
                    flag = false;
                    break;
            }
        }

        return flag;
    }
}
