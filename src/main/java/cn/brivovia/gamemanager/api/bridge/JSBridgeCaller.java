/*
 * Routes calls between page JavaScript and native code in both directions. Incoming JSON requests
 * pass through callNativeJson to callNative, which maps a JS class alias through classNames to a
 * Java class and invokes a static method on it by reflection. Classes are cached in loadedClasses
 * and methods in methodCache, and both caches persist across calls. Outgoing calls are built as
 * JavaScript source and passed to evaluateJs, which prefixes "javascript:" and either loads the
 * script on the tab at once or posts a LoadUrlTask. The callback and event helpers differ only in
 * the script text they build.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtil;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Android到JS的调用桥梁，通常是调用WebView的js接口，完成某些功能。
 * 
 */
public class JSBridgeCaller {

    /**
     * Class cache keyed by JS alias. callNative fills it lazily the first time an alias resolves,
     * and nothing here removes entries.
     */
    private static final HashMap loadedClasses = new HashMap();
    /**
     * Method cache keyed by the method name string only. The first lookup for a name decides which
     * Method every later call with that name receives.
     */
    private static final HashMap methodCache = new HashMap();
    /** key: JS中使用的类名，value: 对应的Java类全名 */
    private static final HashMap classNames = new HashMap(2);

    static {
        classNames.put("BrivoViaClient", "cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge");
        classNames.put("XMLHttpRequest", "cn.brivovia.gamemanager.api.bridge.xhr.XMLHttpRequestDispatcher");
    }

    /**
     * <pre>
     * JS 传过来的jsonStr可能为json对象，也可能为数组
     * 1，json对象对应一个 BridgeRequest
     * 2，数组对应多个 BridgeRequest
     * </pre>
     *
     * @param view   包含这个调用的WebView
     * @param jsonStr 可能是含有method和args的json对象，也可能是含有多个json对象的数组
     * @return 调用的返回值，数组时为各返回值组成的JSON数组字符串，出错时为空串
     */
    public static String callNativeJson(final WebView view, String jsonStr) {
        String result;
        // Empty input returns "" without parsing.
        if ("".equals(jsonStr)) {
            return "";
        }
        try {
            // nextValue decides the shape. An object is a single request and an array is a batch.
            // Any other JSON value, such as a bare number, yields "".
            Object jsonObj = new JSONTokener(jsonStr).nextValue();
            if (jsonObj instanceof JSONObject) {
                JSONObject json = (JSONObject) jsonObj;
                result = JSBridgeCaller.callNative(view, new BridgeRequest(json));

            } else if (jsonObj instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jsonObj;
                int length = jsonArray.length();
                JSONArray resultArray = new JSONArray();
                // callNative catches its own failures, so only a non-object element throws here.
                // In that case the whole batch answers "" instead of partial results. Example: two
                // valid requests returning "a" and "b" give ["a","b"].
                for (int i = 0; i < length; i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    resultArray.put(i, JSBridgeCaller.callNative(view, new BridgeRequest(json)));
                }
                result = resultArray.toString();
            } else {
                result = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
            Logger.error("ERROR call native error, jsonStr: " + jsonStr);
        }

        return result;
    }

    /**
     * 通过反射调用request所指定的本地方法
     *
     * @param view
     * @param request
     * @return js call native的返回值，调用出错时返回参数中的callbackId
     */
    public static String callNative(WebView view, BridgeRequest request) {
        String callbackId;
        String result;
        try {
            final String clzAlias = request.getClz();
            Class clz = (Class) loadedClasses.get(clzAlias);
            if (null == clz) {
                String clzName = (String) classNames.get(clzAlias);
                // An alias missing from classNames makes clzName null, Class.forName then throws,
                // and the request ends in the catch block below.
                clz = Class.forName(clzName);
                loadedClasses.put(clzAlias, clz);
            }
            String method = request.getMethod();
            Method methodHandle = (Method) methodCache.get(method);

            Logger.debug(">>>>>>>>> callNative: " + clzAlias + "." + method + ", " + methodHandle + ", " + request.getArgs());

            if (methodHandle == null) {
                // The signature is chosen by whether args exist. No args selects a static method
                // taking only WebView, and args select one taking WebView and JSONObject.
                if (request.getArgs() == null) {
                    methodHandle = clz.getMethod(method, WebView.class);
                } else {
                    methodHandle = clz.getMethod(method, WebView.class, JSONObject.class);
                }
                methodCache.put(method, methodHandle);
            }
            // Arguments follow the parameter count of the resolved, possibly cached, method rather
            // than the current request. The receiver is null, so the target must be static.
            if (methodHandle.getParameterTypes().length == 2) {
                result = (String) methodHandle.invoke(null, view, request.getArgs());
            } else {
                result = (String) methodHandle.invoke(null, view);
            }
            // A null return from the method becomes "", so callers never get null.
            callbackId = result != null ? result : "";
        } catch (Exception e) {
            callbackId = "";
            Logger.error("ERROR JS call " + request.getClz() + "::" + request.getMethod());
            e.printStackTrace();
            // Only requests with args can be answered on failure. A non-empty args.callbackId
            // receives a failure callback with error "NotFoundException" and is also returned;
            // otherwise "" is returned.
            if (request.getArgs() != null) {
                // 调用失败时通知JS端的回调
                JSONObject jsonObj, args = request.getArgs();
                callbackId = JsonUtil.optString(args, "callbackId", "");
                if (!TextUtils.isEmpty(callbackId)) {
                    jsonObj = BrivoViaClientJSBridge.genCallbackJson(false, "NotFoundException", "{}");
                    Logger.debug("callbackJS callbackId " + callbackId + " " + jsonObj);
                    callbackWithJson((BrowserTab) view, callbackId, jsonObj);
                }
            }
        }
        return callbackId;
    }

    /**
     * 调用一个js函数，也是通过loadUrl的方式调用
     * @param tab
     * @param funcName 函数定义中的functionName
     * @param params 传到函数中的参数，需要是json格式的字符串，也可以为空
     * @param canSync
     */
    public static void callJsFunction(BrowserTab tab, String funcName, String params, boolean canSync) {
        // Example: funcName "init" with params {"a":1} yields init({"a":1}), and null params yield
        // init().
        StringBuilder stringBuilder = JsonUtil.getStringBuilder().append(funcName).append('(');
        if (params != null) {
            stringBuilder.append(params);
        }
        evaluateJs(tab, stringBuilder.append(')').toString(), canSync);
    }

    /**
     * callJS 所调用的实现，通过loadUrl实现
     *
     * @param tab
     * @param script
     * @param canSync
     */
    public static void evaluateJs(BrowserTab tab, String script, boolean canSync) {
        // A null tab drops the script without any callback.
        if (tab == null) {
            return;
        }
        String saveCallback = "javascript:" + script;
        Logger.debug(">>>>>>>>> callNative callback callJS " + saveCallback);
        // With canSync true, loadUrl runs immediately on the calling thread. With false, it is
        // deferred through TaskExecutor.
        if (canSync) {
            tab.loadUrl(saveCallback);
        } else {
            // 将loadUrl交给主线程执行
            TaskExecutor.post(new LoadUrlTask(tab, saveCallback));
        }
    }

    /**
     * 将异步调用的结果返回到callbackId所指定的回调函数中
     *
     * @param tab
     * @param callbackId
     * @param callbackJson
     */
    public static void callbackWithJson(BrowserTab tab, String callbackId, JSONObject callbackJson) {
        // The result is JSBridge.onCallback(id,json). callbackId is appended unquoted, so it must
        // already be a valid JS expression: id 5 with {"ok":1} gives
        // JSBridge.onCallback(5,{"ok":1}). This path is always deferred.
        StringBuilder javascript = JsonUtil.getStringBuilder().append("JSBridge.onCallback(");
        // 1. callbackId
        // 2. json
        javascript.append(callbackId).append(',')
                .append(callbackJson.toString()).append(')');
        JSBridgeCaller.evaluateJs(tab, javascript.toString(), false);
    }

    /**
     * 将字符串形式的异步调用结果返回到callbackId所指定的回调函数中
     *
     * @param tab
     * @param callbackId
     * @param callbackJson
     */
    public static void callbackWithString(BrowserTab tab, String callbackId, String callbackJson) {
        // Same as callbackWithJson, but the payload string is inserted verbatim and must itself be
        // a valid JS expression.
        StringBuilder javascript = JsonUtil.getStringBuilder()
                .append("JSBridge.onCallback(");
        //1. callbackId
        //2. json
        javascript.append(callbackId).append(',')
                .append(callbackJson).append(')');
        JSBridgeCaller.evaluateJs(tab, javascript.toString(), false);
    }

    /**
     * Sends package_state_changed with {gameId, pkgName, state, data}. The window.JSBridge guard
     * turns the script into a no-op on pages without the bridge, and any failure while building
     * the JSON is only printed.
     */
    public static void notifyPackageStateChanged(BrowserTab tab, int gameId, String packageName,
                                                 String downloadState, String arg) {
        try {
            JSONObject data = new JSONObject();
            data.put("gameId", gameId);
            data.put("pkgName", packageName);
            data.put("state", downloadState);
            data.put("data", arg);

            String event = "package_state_changed";
            StringBuilder stringBuilder = JsonUtil.getStringBuilder().append("if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('").append(event).append('\'');

            stringBuilder.append(", ").append(data).append(')');

            evaluateJs(tab, stringBuilder.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void callbackEvent(BrowserTab tab, String event, String data, boolean canSync) {
        // tab is dereferenced here for logging, so unlike evaluateJs this method needs a non-null
        // tab.
        Logger.debug("webview: " + tab.hashCode() + " callbackEvent: "+ event + ", json: " + data);
        // The event name is wrapped in single quotes and data is inserted raw. Null or empty data
        // emits onEvent('event') with no second argument.
        if (TextUtils.isEmpty(data)) {
            evaluateJs(tab, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + event + "')", canSync);
        } else {
            evaluateJs(tab, "if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + event + "'," + data + ")", canSync);
        }
    }

    /**
     * The notifiers below differ only in event name and sync flag. Scroll-bottom, gift and
     * visibility events run at once, while config and follow events are deferred.
     */
    public static void notifyPageScrollBottom(BrowserTab tab) {
        callbackEvent(tab, "page_scroll_bottom", null, true);
    }

    public static void notifyConfigChanged(BrowserTab tab, String data) {
        callbackEvent(tab, "config_changed", data, false);
    }

    public static void notifyGiftStateChanged(BrowserTab tab, String data) {
        callbackEvent(tab, "gift_state_changed", data, true);
    }

    public static void notifyFollowStateChanged(BrowserTab tab, String data) {
        callbackEvent(tab, "follow_state_changed", data, false);
    }

    public static void notifyWebViewVisibleChanged(BrowserTab tab, boolean visible) {
        JSONObject jsonObject = new JSONObject();
        // Example: visible true sends {"visible":true} as the event data.
        JsonUtil.put(jsonObject, "visible", Boolean.valueOf(visible));
        callbackEvent(tab, "webview_visible_changed", jsonObject.toString(), true);
    }
}
