/*
 * Builds the "client" JSON object that describes the app and device, and attaches it to outgoing
 * request JSON. buildClientInfo makes one object per caller type, native or h5, and keeps it in a
 * static field for reuse. append reads the request's existing "client", mergeClientInfo copies it
 * and fills in native keys it lacks, and the result replaces "client" in the request. The cached
 * objects are never handed out directly by the merge, only copies of them.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.content.Context;
import android.os.Build;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.util.JsonUtils;

import java.util.Iterator;

import org.json.JSONObject;

@Deprecated
public class CommonParams {

    /**
     * Filled only by a fully built object. Once set, it is returned as is on every later call with
     * the same isNative value.
     */
    private static JSONObject cachedNativeInfo = null;
    private static JSONObject cachedH5Info = null;

    public static JSONObject buildClientInfo(Context context, boolean isNative) {
        JSONObject clientByNative = null;
        // A cache hit skips every lookup, so values such as network type or session id stay as
        // they were on the first build.
        if (isNative && cachedNativeInfo != null) {
            clientByNative = cachedNativeInfo;
        } else if (!isNative && cachedH5Info != null) {
            clientByNative = cachedH5Info;
        } else {
            try {
                clientByNative = new JSONObject();

                clientByNative.put("caller", isNative?"native":"h5");
                clientByNative.put("os", "android");
                clientByNative.put("ver", BusinessUtil.getVersionName(context));
                clientByNative.put("uuid", BusinessUtil.getSessionId(context));

                clientByNative.put("ch", BusinessUtil.getChannelId(context));

                clientByNative.put("tpl_ver", BusinessUtil.getTemplateVersion(context));
                JSONObject extraObj = new JSONObject();
                // 获取IMEI
                String imeiCode = BusinessUtil.getImei(context);
                extraObj.put("imei", imeiCode != null ? imeiCode : "");

                // 手机型号
                extraObj.put("model", JsonUtils.safeString(Build.MODEL));
                // 手机系统版本
                extraObj.put("systemversion", Build.VERSION.SDK);
                // 网络类型
                extraObj.put("network", NetworkStateHelper.getInstance().getNetworkType());
                // 应用名称
                extraObj.put("appName", "jy_gamemanager");
                // 应用标记
                extraObj.put("appFlag", "0");
                // 手机卡信息
                extraObj.put("imsi", BusinessUtil.getImsi(context));

                clientByNative.put("ex", extraObj);

                // The cache is written only after every put succeeded. If any step throws, the
                // method returns null, the cache stays empty, and the next call tries again.
                if (isNative) {
                    cachedNativeInfo = clientByNative;
                } else {
                    cachedH5Info = clientByNative;
                }
            } catch (Exception e) {
                e.printStackTrace();
                clientByNative = null;
            }
        }
        return clientByNative;
    }

    private static JSONObject mergeClientInfo(JSONObject clientByH5, boolean isNative) {
        JSONObject newClientParams = null;
        try {
            Context context = BrivoViaClientApplication.instance();
            JSONObject clientByNative = buildClientInfo(context, isNative);
            // Only top-level keys are merged and h5 values win. For example, h5 {"ver":"2"} keeps
            // ver 2 and gains os, uuid and the rest. If h5 already has "ex", the whole native "ex"
            // is left out.
            if (clientByH5 != null) {// 如果h5有client参数，则与Native合并
                // Copying through toString keeps later puts from changing the caller's object or
                // the cached native one.
                newClientParams = new JSONObject(clientByH5.toString());
                if (clientByNative != null) {
                    Iterator<String> iterator = clientByNative.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (key != null && !newClientParams.has(key)) {
                            newClientParams.put(key, clientByNative.get(key));
                        }
                    }
                }
            } else if (clientByNative != null) {
                // A copy again, so the request never holds the cached instance.
                newClientParams = new JSONObject(clientByNative.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newClientParams;
    }

    public static boolean append(JSONObject requestJson, boolean isNative) {
        boolean attached = false;
        if (requestJson != null) {
            try {
                // optJSONObject gives null when "client" is missing or is not an object, so such a
                // value is replaced by the native info alone.
                JSONObject client = requestJson.optJSONObject("client");
                JSONObject newClientParams = mergeClientInfo(client, isNative);
                // When no info could be built, the request is left untouched and false is
                // returned.
                if (newClientParams != null) {
                    requestJson.put("client", newClientParams);
                    attached = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attached;
    }
}
