/*
 * Static handlers that pages in a WebView call through the JavaScript bridge; each takes the
 * calling WebView and usually one JSON argument. Some answer at once and return a string to the
 * page, such as launching apps, clipboard access, session and cache reads, and config and
 * environment queries. Others post a message to the application's message pump, carrying the
 * WebView or a page id, so the receiving side can switch pages or update tabs. The rest hand the
 * request to tasks run through TaskExecutor. Delayed answers go back through callbackJS, which
 * wraps result, msg and data with genCallbackJson and passes them with the page's callbackId to
 * JSBridgeCaller. Gift requests are routed through GiftBridgeRouter, and the handle*Result methods
 * turn a reply's state code into callback JSON while storing gift records through
 * DownloadRecordManager.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.api.bridge.gift.GiftBridgeRouter;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.account.AccountComponent;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.base.browser.UrlMapping;
import cn.brivovia.gamemanager.biz.base.ui.UpgradeChecker;
import cn.brivovia.gamemanager.biz.install.DownloadRecordManager;
import cn.brivovia.gamemanager.biz.install.InterestedGameManager;
import cn.brivovia.gamemanager.biz.upgrade.DownloadStateHelper;
import cn.brivovia.gamemanager.biz.directurl.UrlDirector;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.ChannelInfo;
import cn.brivovia.gamemanager.biz.util.ChannelInfoProvider;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.DataUtils;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.GiftDao2;
import cn.brivovia.gamemanager.model.pojo.BookGiftInfo;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.MyGiftInfo;
import cn.brivovia.gamemanager.module.cache.ExpiringCache;
import cn.brivovia.gamemanager.module.flexparam.FlexParams;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static; handlers reach application services through
 * BrivoViaClientApplication.instance() and singleton getters, and each handler receives the
 * calling WebView as an argument.
 */
public class BrivoViaClientJSBridge {

    static final Pattern apostrophePattern = Pattern.compile("'", Pattern.MULTILINE);

    private static final Map pendingCallbacks = new HashMap();

    /**
     * 启动应用
     *
     * @param view
     * @param jsonObject
     */
    public static void startupApp(WebView view, JSONObject jsonObject) {
        try {
            // Expects the request shaped as {gameInfo:{key:{pkgName:...}}}; if any level is
            // missing, getJSONObject or getString throws and the catch below only prints it, so
            // the page gets no answer either way.
            JSONObject gameInfoObj = jsonObject.getJSONObject("gameInfo");
            String pkgName = gameInfoObj.getJSONObject("key").getString("pkgName");
            // Delegates to the overload, which returns false when the package has no launch intent
            // or starting it throws; the btn_open stat is reported only when it returns true.
            boolean success = startupApp(BrivoViaClientApplication.instance(), pkgName);
            if (success) {
                StatBuilder.report(jsonObject, "btn_open", null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动游戏
     *
     * @param appContext
     * @param pkgName
     * @return
     */
    public static boolean startupApp(BrivoViaClientApplication appContext, String pkgName) {
        // Starts as true so that the self-launch branch counts as success: asking to open this
        // very app only shows a toast, and the caller still reports the open stat.
        boolean success = true;
        if (pkgName.equals(appContext.getPackageName())) {
            appContext.showAnimationsToast(appContext.getString(R.string.already_start_nine_game), null, Toast.LENGTH_SHORT, 0);
        } else {
            try {
                // getLaunchIntentForPackage returns null for a package that is not installed or
                // has no launcher activity, which is the only path to false that does not come
                // from an exception.
                Intent appIntent = appContext.getPackageManager().getLaunchIntentForPackage(pkgName);
                if (appIntent != null) {
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    appContext.startActivity(appContext.getPackageManager().getLaunchIntentForPackage(pkgName));
                } else {
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * 启动下载
     *
     * @param view
     * @param jsonObject
     */
    public static void startDownloadApp(WebView view, JSONObject jsonObject) {
        try {
            // The whole request is handed to DownloadTasks together with the view; the stat below
            // runs only after this call returns without a JSONException.
            DownloadTasks.startTaskWithView(view, jsonObject, true);

            BrivoViaClientApplication appContext = BrivoViaClientApplication.instance();
            // When the notification flag is set in preferences, every download started here is
            // counted with the stored notification id; for example, gameId 123 and id 7 produce
            // the key btn_down`zt_xx`123`7.
            Boolean flag = appContext.getPreferences().getBoolean("pref_key_from_notifictions_special", false);
            if (flag) {
                int id = appContext.getPreferences().getInt("pref_key_from_notifictions_id", 0);
                // gameId is read from jsonObj, a different sub-object from the gameInfo the other
                // handlers use; if it is missing, the JSONException is caught after the download
                // has already been started, so only the stat is lost.
                StatReporter.getInstance().countStat("btn_down`zt_xx`" + jsonObject.getJSONObject("jsonObj").getLong("gameId") + "`" + id);
                Logger.debug("btn_down`zt_xx`" + jsonObject.getJSONObject("jsonObj").getLong("gameId") + "`" + id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 马上安装
     *
     * @param view       浏览器
     * @param jsonObject JSON对象
     */
    public static void installApp(WebView view, JSONObject jsonObject) {
        final BrivoViaClientApplication appContext = BrivoViaClientApplication.instance();
        try {
            // Looks up the stored download record by gameId and package name from gameInfo.key;
            // when no record exists, nothing is posted and no toast is shown.
            JSONObject gameObj = jsonObject.getJSONObject("gameInfo");
            JSONObject key = gameObj.getJSONObject("key");
            if (key != null) {
                DownloadDao dd = ServiceLocator.getService(DownloadDao.class);
                DownloadRecord record = dd.getAppRecord(key.getInt("gameId"), key.getString("pkgName"));
                if (record != null) {
                    // Posts the record to the install manager with message code 20007 and reports
                    // btn_install afterwards; both happen only when a record was found.
                    appContext.getInstallManager().postMessage(20007, record);
                    StatBuilder.report(jsonObject, "btn_install", null, null, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only malformed request JSON reaches this toast; a missing download record stays
            // silent.
            appContext.showAnimationsToast("启动安装失败.", null, Toast.LENGTH_SHORT, 0);
        }
    }

    /**
     * 获取当前下载任务
     *
     * @param view
     * @param params
     */

    public static void getCurDownloadingTasksAsync(WebView view, JSONObject params) {
        // The task gets the request and the view and answers on its own; this method returns to
        // the page at once without a value.
        DataCallbackTask task = new DataCallbackTask(params, view);
        TaskExecutor.execute(task);
    }

    public static void getPackageState(WebView view, JSONObject params) {

        // Same pattern as getCurDownloadingTasksAsync: the request and view go to GameInfoTask and
        // the bridge call returns immediately.
        TaskExecutor.execute(new GameInfoTask(params, view));
    }

    /**
     * 取得下载状态
     *
     * @param jsonObject JSON对象
     * @return { state:'', data:{ downloadedBytes:10000, fileSize:1000000, network: 1 } }
     */

    static JSONObject getDownloadState(JSONObject jsonObject) {
        // Whatever fields were set before an exception are still returned; for example, if
        // base.gameId parses but pkg.apk is malformed, the page gets only gameId and no state.
        JSONObject result = new JSONObject();
        try {
            JSONObject base = jsonObject.getJSONObject("base");
            int gameId = base.getInt("gameId");

            result.put("gameId", gameId);
            JSONObject pkgObj = null;
            // pkg is optional; without it getPlayType cannot return 1, so the local-game branch
            // that dereferences pkgObj is only reached when pkg exists.
            if (jsonObject.has("pkg")) {
                pkgObj = jsonObject.getJSONObject("pkg");
            }
            // Play type 1 is an installable game, 2 a web game, 0 anything else and -1 a parse
            // error; only type 1 gets progress data.
            int playType = getPlayType(base, pkgObj);
            if (playType == 1) {// 本地游戏
                final BrivoViaClientApplication appContext = BrivoViaClientApplication.instance();
                JSONObject apkJsonObject = pkgObj.getJSONObject("apk");

                String pkgName = apkJsonObject.getString("pkgName");
                int versionCode = apkJsonObject.getInt("versionCode");

                String network = NetworkStateHelper.getInstance().getNetworkType();
                // The state code comes from DownloadStateHelper for this exact game id, package
                // and version code, while the byte counts below come separately from the download
                // database.
                String state = DownloadStateHelper.getDownloadStateCode(appContext, gameId, pkgName, versionCode);
                long downloadedBytes = 0;
                long fileSize = 0;
                DownloadDao dd = ServiceLocator.getService(DownloadDao.class);
                DownloadRecord record = dd.getAppRecord(gameId, pkgName);
                if (record != null) {
                    downloadedBytes = record.downloadedSize;
                    fileSize = record.fileSize;
                    // 合并下载补丁包
                    DownloadRecord prec = dd.getPacketRecord(gameId, pkgName);
                    if (prec != null) {
                        downloadedBytes += prec.downloadedSize;
                        fileSize += prec.fileSize;
                    }
                }

                JSONObject data = new JSONObject();
                data.put("network", network);
                data.put("downloadedBytes", downloadedBytes);
                data.put("fileSize", fileSize);
                result.put("data", data);
                result.put("pkgName", pkgName);
                result.put("state", state);
            } else if (playType == 2) {// 网页游戏
                // Web games report state 400 with no data; every other case, including -1 from a
                // parse error, reports state 1.
                result.put("state", "400");
            } else {
                result.put("state", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 停止应用
     *
     * @param view
     * @param jsonObject
     */
    public static void stopDownloadApp(WebView view, JSONObject jsonObject) {
        try {
            JSONObject gameObj = jsonObject.getJSONObject("gameInfo");
            JSONObject key = gameObj.getJSONObject("key");
            int gameId = key.getInt("gameId");
            String packageName = key.getString("pkgName");
            // Pauses by gameId and package name; the full request object is passed along as extra
            // data, and JSON errors are only logged.
            DownloadTasks.pauseTaskWithExtra(gameId, packageName, true, jsonObject);
        } catch (JSONException e) {
            Logger.error("stopDownloadTask json object error : " + e);
        }
    }

    public static void resumeDownloadApp(WebView webView, JSONObject jsonObject) {
        // Public entry point that forwards to the private resumeDownload, which also answers the
        // page through callbackId.
        resumeDownload(webView, jsonObject);
    }

    private static void resumeDownload(WebView view, JSONObject jsonObject) {
        // result stays false only when gameInfo.key fields are missing; a null request counts as
        // success, but no callback can follow because callbackId is read from that same null
        // object.
        boolean result = false;
        String msg = "";

        if (jsonObject != null) {
            try {
                JSONObject gameInfoObj = jsonObject.getJSONObject("gameInfo");
                JSONObject key = gameInfoObj.getJSONObject("key");
                // Resumes by gameId and package name, passing the whole request as extra data in
                // the same way pauseTaskWithExtra receives it.
                DownloadTasks.resumeTaskWithExtra(key.getInt("gameId"), key.getString("pkgName"), jsonObject);
                result = true;
            } catch (JSONException e) {
                BrivoViaClientApplication appContext = BrivoViaClientApplication.instance();
                appContext.showAnimationsToast("启动下载任务失败.", null, Toast.LENGTH_SHORT, 0);
                msg = e.getMessage();
                e.printStackTrace();
            }
        } else {
            result = true;
        }

        // Only requests that carry callbackId get an answer, and the view is cast to BrowserTab
        // for the reply, so this path needs the bridge hosted in a BrowserTab.
        if (jsonObject != null && jsonObject.has("callbackId")) {
            try {
                callbackJS((BrowserTab) view, jsonObject.getString("callbackId"), result, msg, null);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 控制浏览器是否允许滚动
     *
     * @param webView
     * @param jsonObject
     */
    public static void setEnableTouchScrollForWebView(WebView webView, JSONObject jsonObject) {
        try {
            // The boolean flag is sent with the WebView so the receiving side knows which view to
            // change; the third argument is 3, as in most pump calls here.
            BrivoViaClientApplication.instance().getMessagePump().sendMessageArgs(MessageType.WEBVIEW_EVENT_SET_ENABLE_TOUCH_SCROLL_FOR_WEBVIEW, Boolean.valueOf(jsonObject.getBoolean("flag")), 3, webView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示消息
     *
     * @param webView
     * @param jsonObject
     */
    @Deprecated
    public static void showMessage(WebView webView, JSONObject jsonObject) {
        try {
            // Shows the page-supplied msg as a short toast; a request without msg only prints the
            // exception.
            BrivoViaClientApplication.instance().showAnimationsToast(jsonObject.getString("msg"), null, Toast.LENGTH_SHORT, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示搜索页
     *
     * @param webView
     */
    public static void showSearchDialog(WebView webView) {
        // The search page URL is built from PageNavigator's HTML root with an empty keyword
        // parameter, then sent as a page switch to the search view id.
        Context appContext = webView.getContext();
        String rootUrl = PageNavigator.getHtmlRootUrl(appContext);
        String url = rootUrl + "/search.html?keyword=";
        MessagePair pair = new MessagePair(PageId.PAGE_ID_SEARCH_VIEW, url);
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, pair, 3);
    }

    public static void showReportDialog(WebView webView, JSONObject json) {
        // The raw request JSON goes to the receiving side unchanged; no field is checked here, and
        // the WebView is not sent.
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.SHOW_REPORT_DIALOG, json, 3);
    }

    /**
     * 设置标签页的标题
     *
     * @param webView
     * @param jsonObject
     */
    public static void setTabTitle(WebView webView, JSONObject jsonObject) {
        // The request JSON and the calling WebView are sent together so the tab that owns this
        // view can be retitled.
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArgs(MessageType.WEBVIEW_EVENT_SET_TAB_TITLE, jsonObject, 3, webView);
    }

    /**
     * 切换标签页
     *
     * @param webView
     * @param jsonObject
     */
    public static void switchTab(WebView webView, JSONObject jsonObject) {
        // Forwards the request and view unchanged; the choice of tab is made by whoever handles
        // PAGE_SWITCH_TAB.
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArgs(MessageType.PAGE_SWITCH_TAB, jsonObject, 3, webView);
    }

    /**
     * 存储数据到SESSION中
     *
     * @param webView
     * @param jsonObject
     */
    public static void setSession(WebView webView, JSONObject jsonObject) {
        try {
            // Stores into the application-wide string cache shared by all pages, so a later
            // getSession with the same key, from any tab, reads it back; both key and value must
            // be present or nothing is stored.
            BrivoViaClientApplication.cacheString(jsonObject.getString("key"), jsonObject.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从SESSION中获取数据
     *
     * @param webView
     * @param jsonObject
     * @return value of key
     */
    public static String getSession(WebView webView, JSONObject jsonObject) {
        String msg = "";
        boolean success = false;
        String result = null;
        String callbackId = null;
        try {
            String key = jsonObject.getString("key");
            // A missing key yields null rather than an exception, so a lookup miss still counts as
            // success; with a callbackId, the page then receives result true and no data.
            result = BrivoViaClientApplication.getCachedString(key, null);
            if (result == null && jsonObject.has("callbackId")) {
                callbackId = jsonObject.getString("callbackId");
            }
            if (result != null) {
                // clearCache makes the read one-shot: the key is removed after this read, so a
                // second getSession for it misses.
                if (jsonObject.has("clearCache")) {
                    boolean clearCache = jsonObject.getBoolean("clearCache");
                    if (clearCache) {
                        BrivoViaClientApplication.removeCachedString(key);
                    }
                }

                if (jsonObject.has("callbackId")) {
                    callbackId = jsonObject.getString("callbackId");
                } else {
                    // Synchronous path: a found value with no callbackId is returned directly and
                    // no callback is sent.
                    return result;
                }
            }
            success = true;
        } catch (JSONException e) {
            msg = e.getMessage();
            e.printStackTrace();
        }
        // Reached on a miss, on a JSON error, or when a callbackId is present; callbackJS does
        // nothing for a null callbackId, so a synchronous miss simply returns an empty string.
        callbackJS((BrowserTab) webView, callbackId, success, msg, result);
        return "";
    }

    /**
     * 存储当前页面对应的包的信息
     *
     * @param webView
     * @param jsonObject
     */
    public static void setPackageInfo(WebView webView, JSONObject jsonObject) {
        if (jsonObject != null) {
            // The request is sent as its string form together with the view; a null request sends
            // nothing.
            BrivoViaClientApplication.instance().getMessagePump().sendMessageArgs(MessageType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, jsonObject.toString(), 3, webView);
        }
    }

    /**
     * 统计
     *
     * @param webView
     * @param jsonObject
     */
    public static void addStat(WebView webView, JSONObject jsonObject) {
        if (jsonObject != null) {
            // Unlike the other report calls in this class, no action name is passed, so the
            // request JSON alone describes the event.
            StatBuilder.report(jsonObject, null, null, null, null);
        } else {
            Logger.error("jsonObject is null or have no value mapped by 'key'");
        }
    }

    /**
     * 显示幻灯片
     *
     * @param webView
     * @param jsonObject
     */
    public static void showSlideShow(WebView webView, JSONObject jsonObject) {
        // The whole request object becomes the payload of a page switch to the slideshow page id.
        MessagePair pair = new MessagePair(PageId.PAGE_ID_SLIDE_SHOW, jsonObject);
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, pair, 3);
    }

    /**
     * 取得 WebView 宽高
     *
     * @return json {'width':width,'height':height}，出错时为null
     */
    private static JSONObject getWebViewDimension(WebView webView) {
        JSONObject jsonObject = null;
        try {
            // Sizes are divided by the display density so they are in density-independent pixels;
            // for example, a 1080-pixel-wide view at density 3.0 reports 360.0.
            float dpi = webView.getResources().getDisplayMetrics().density;
            jsonObject = new JSONObject();
            int width = webView.getWidth();
            int height = webView.getHeight();
            //测量之前宽度，高度为0，改用屏幕尺寸
            if (width == 0) {
                width = webView.getResources().getDisplayMetrics().widthPixels;
            }
            if (height == 0) {
                height = webView.getResources().getDisplayMetrics().heightPixels;
            }
            jsonObject.put("width", width / dpi);
            jsonObject.put("height", height / dpi);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 异步读取文件
     *
     * @param webView
     * @param jsonObject
     */
    private static void readFileAsync(WebView webView, JSONObject jsonObject) {
        // readFile routes here only when callbackId is present and after the path check;
        // ReadAssetTask receives the request and the view.
        ReadAssetTask task = new ReadAssetTask(jsonObject, webView);
        TaskExecutor.execute(task);
    }

    /**
     * 同步读取文件
     *
     * @param webView
     * @param jsonObject
     */
    private static String readFileSync(WebView webView, JSONObject jsonObject) {
        String result = null;
        try {
            String rootUrl = BrivoViaClientApplication.instance().getRootUrl();
            // path is appended directly to the application root URL and encoding is required; a
            // JSON error leaves the result null.
            result = DataUtils.readFileContent(rootUrl + jsonObject.getString("path"), jsonObject.getString("encoding"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * js调用native方法读取文件，有callbackId时异步读取
     *
     * @param webView
     * @param jsonObject
     * @return
     */
    public static String readFile(WebView webView, JSONObject jsonObject) {
        try {
            // The path is checked before either branch, so synchronous and asynchronous reads
            // share the same limit; a rejected path returns null and, if a callbackId exists,
            // answers with result false and an empty msg.
            if (!isPathWithinRoot(jsonObject.optString("path", ""))) {
                if (jsonObject.has("callbackId")) {
                    callbackJS((BrowserTab) webView, jsonObject.getString("callbackId"), false, "", null);
                }
                return null;
            }
            // With callbackId the read is asynchronous and null is returned now; without it the
            // file content is returned directly.
            if (jsonObject.has("callbackId")) {
                readFileAsync(webView, jsonObject);
                return null;
            } else {
                return readFileSync(webView, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断相对路径是否仍位于根目录之内
     *
     * @param path
     * @return
     */
    private static boolean isPathWithinRoot(String path) {
        // Tracks how many directories deep the path is while walking its segments, failing as soon
        // as a .. would climb above the start; for example, a/../b passes (depths 1, 0, 1), ../a
        // fails on its first segment, and a/b/../../.. fails on the third ..
        int depth = 0;
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                if (--depth < 0) {
                    return false;
                }
            } else if (segment.length() > 0 && !".".equals(segment)) {
                depth++;
            }
        }
        return true;
    }

    public static void setWebViewState(WebView webView, JSONObject paramsJson) {

    }

    /**
     * 设置页面触底的阈值
     *
     * @param webView
     * @param paramsJson
     */
    public static void setHitPageBottomThreshold(WebView webView, JSONObject paramsJson) {
        try {
            // Requires the view to be a BrowserTab; a missing or non-integer threshold is ignored
            // by the empty catch.
            BrowserTab tab = (BrowserTab) webView;
            tab.setHitPageBottomThreshold(paramsJson.getInt("threshold"));
        } catch (JSONException e) {

        }
    }

    /**
     * 设置标题栏标题
     *
     * @param webView
     * @param paramsJson
     */
    public static void setNavTitle(WebView webView, JSONObject paramsJson) {
        try {
            final String value = paramsJson.getString("value");
            // Only the value field is sent, with the view, so the receiving side can set the title
            // bar of that page.
            BrivoViaClientApplication.instance().getMessagePump().sendMessageArgs(MessageType.WEBVIEW_EVENT_SET_TITLE, value, 3, webView);
        } catch (JSONException e) {
        }
    }

    public static void setConfig(WebView webView) {

    }

    public static String getConfig(WebView webView, JSONObject paramsJson) {
        String result = null;
        try {
            // With a key, one setting is returned as a plain string; with no params or no key,
            // every setting comes back as one JSON object string.
            if (paramsJson != null && paramsJson.has("key")) {
                String key = paramsJson.getString("key");
                // image_disabled is 1 when the pref_no_images preference is true and 0 otherwise,
                // both as strings.
                if ("image_disabled".equals(key)) {
                    boolean disabled = BrivoViaClientApplication.instance().getPreferences().getBoolean("pref_no_images", false);
                    result = disabled ? "1" : "0";
                } else if ("h5_api_server".equals(key)) {
                    result = BrivoViaClientApplication.instance().getH5ApiHost();
                } else if ("console_filter".equals(key)) {
                    // console_filter, stat_filter and console_level always answer empty strings.
                    result = "";
                } else if ("stat_filter".equals(key)) {
                    result = "";
                } else if ("console_level".equals(key)) {
                    result = "";
                } else if ("client_api_server".equals(key)) {
                    result = BrivoViaClientApplication.instance().getApiHost();
                } else if ("image_cache_dir".equals(key)) {// WebImage缓存目录
                    // The web image cache directory is reported as a file URL built from its
                    // absolute path.
                    result = "file://" + BusinessUtil.getWebImagesDir(BrivoViaClientApplication.instance()).getAbsolutePath();
                } else if ("uninstall_level".equals(key)) {// 卸载等级
                    result = FlexParams.getString(key);
                } else if ("ch".equals(key)) {// 渠道
                    result = BusinessUtil.getChannelId(BrivoViaClientApplication.instance());
                } else if ("network_type".equals(key)) {// 网络类型
                    result = NetworkStateHelper.getInstance().getNetworkType();
                } else {
                    // Unknown keys answer the string {}, the same text returned after a JSON
                    // failure.
                    result = "{}";
                }
            } else {
                // The full object holds all ten keys the single-key branches answer, with the same
                // values.
                JSONObject jsonObject = new JSONObject();
                boolean disabled = BrivoViaClientApplication.instance().getPreferences().getBoolean("pref_no_images", false);
                jsonObject.put("image_disabled", disabled ? "1" : "0");
                jsonObject.put("ch", BusinessUtil.getChannelId(BrivoViaClientApplication.instance()));
                jsonObject.put("network_type", NetworkStateHelper.getInstance().getNetworkType());
                jsonObject.put("h5_api_server", BrivoViaClientApplication.instance().getH5ApiHost());
                jsonObject.put("console_filter", "");
                jsonObject.put("stat_filter", "");
                jsonObject.put("console_level", "");
                jsonObject.put("client_api_server", BrivoViaClientApplication.instance().getApiHost());
                jsonObject.put("image_cache_dir", "file://" + BusinessUtil.getWebImagesDir(BrivoViaClientApplication.instance()).getAbsolutePath());
                jsonObject.put("uninstall_level", FlexParams.getString("uninstall_level"));
                result = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = "{}";
        }
        return result;
    }

    /**
     * 同步加密数据
     */
    public static String encryptDataSync(WebView view, JSONObject jsonObject) {
        try {
            // The data string is converted to bytes with the platform default charset, which is
            // UTF-8 on Android, before encryption; a missing data field returns null.
            byte[] prev = jsonObject.getString("data").getBytes();
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so longer
            // results reach the page as multi-line text.
            return Base64.encodeToString(BusinessUtil.encrypt(prev), Base64.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据渠道权限的编码，得到权限说明的json字符串
     *
     * @param view
     * @param json
     * @return
     */
    public static String getPermissionDesc(WebView view, JSONObject json) {
        String result = "{}";
        try {
            // Builds an object keyed by each id in string form; for example, ids [3, 5] where only
            // 3 is known gives an object with the single key 3, and unknown ids are skipped.
            JSONArray idsArray = json.getJSONArray("ids");
            JSONObject jsonResult = new JSONObject();
            for (int i = 0; i < idsArray.length(); i++) {
                int id = idsArray.getInt(i);
                ChannelInfo channelInfo = ChannelInfoProvider.getChannelInfo(id);
                if (channelInfo != null) {
                    JSONObject channelObj = new JSONObject();
                    // def carries the channel id and desc the channel name from the ChannelInfo
                    // record.
                    channelObj.put("def", channelInfo.channelId);
                    channelObj.put("desc", channelInfo.channelName);

                    jsonResult.put(String.valueOf(id), channelObj);
                }
            }
            // result is replaced only after the whole loop succeeds, so a missing ids array or a
            // failure midway returns {} and discards entries already built.
            result = jsonResult.toString();
        } catch (Exception e) {

        }
        return result;
    }

    public static String getEnv(WebView webView, JSONObject paramsJson) {
        String key = null;
        String result = null;
        BrivoViaClientApplication appContext = BrivoViaClientApplication.instance();
        try {
            // A missing key, or a key that matches no branch, returns null to the page.
            key = paramsJson.getString("key");
            if ("uuid".equals(key)) {
                result = BusinessUtil.getSessionId(appContext);
            } else if ("imei".equals(key)) {
                result = BusinessUtil.getImei(appContext);
            } else if ("imsi".equals(key)) {
                result = BusinessUtil.getImsi(appContext);
            } else if ("model".equals(key)) {
                result = Build.MODEL;
            } else if ("mac".equals(key)) {
                result = BusinessUtil.getMacAddress2(appContext);
            } else if ("network".equals(key)) {
                result = NetworkStateHelper.getInstance().getNetworkType();
            } else if ("apk_version".equals(key)) {
                result = InstalledPackageUtil.getVersionName(appContext);
            } else if ("version_code".equals(key)) {
                result = InstalledPackageUtil.getVersionCode(appContext);
            } else if ("template_version".equals(key)) {
                result = BusinessUtil.getTemplateVersion(appContext);
            } else if ("system_version".equals(key)) {
                result = Build.VERSION.RELEASE;
            } else if ("cpu_cores".equals(key)) {
                result = String.valueOf(JsonUtils.getCpuCores());
            } else if ("cpu_freq".equals(key)) {
                result = String.valueOf(JsonUtils.getCpuFreq());
            } else if ("webview_real_width".equals(key)) {// 设备屏幕真实宽度
                // The real width and height are screen pixels from the display metrics, not the
                // view's size; the webview_dimension keys give the view in density-independent
                // units.
                result = String.valueOf(webView.getResources().getDisplayMetrics().widthPixels);
            } else if ("webview_real_height".equals(key)) {// 设备屏幕真实高度
                result = String.valueOf(webView.getResources().getDisplayMetrics().heightPixels);
            } else if ("density".equals(key)) {// 密度
                result = String.valueOf(webView.getResources().getDisplayMetrics().density);
            } else if ("webview_dimension_width".equals(key)) {
                // getWebViewDimension runs again for each query; the stored float is rendered as
                // text such as 360.0, and null comes back if it failed.
                JSONObject map = getWebViewDimension(webView);
                if (map != null) {
                    result = String.valueOf(map.get("width"));
                }
            } else if ("webview_dimension_height".equals(key)) {
                JSONObject map = getWebViewDimension(webView);
                if (map != null) {
                    result = String.valueOf(map.get("height"));
                }
            } else if ("ram_total".equals(key)) {
                result = String.valueOf(JsonUtils.getRamTotal());
            } else if ("storage_external".equals(key)) {
                result = String.valueOf(JsonUtils.getStorageExternal());
            } else if ("storage_internal".equals(key)) {
                result = String.valueOf(JsonUtils.getStorageInternal());
            } else if ("storage_total".equals(key)) {
                result = String.valueOf(JsonUtils.getStorageTotal());
            } else if ("mode".equals(key)) {
                // mode is prod only when the api_host string resource equals one fixed host
                // literal, and dev otherwise.
                String host = appContext.getString(R.string.api_host);
                result = ("http://assistant.example".equals(host) ? "prod" : "dev");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setLotteryState(WebView webView, JSONObject paramsJson) {
        // The request and view are handed to LotteryStateTask; nothing is returned to the page.
        TaskExecutor.execute(new LotteryStateTask(paramsJson, webView));
    }

    /**
     * 通知 Parent 列表是否允许滚动
     *
     * @param webView
     * @param paramsJson
     */
    public static void setGameDetailPageScroll(WebView webView, JSONObject paramsJson) {
        // Sends the request with the view so the enclosing game detail page can allow or block its
        // own scrolling.
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArgs(MessageType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, paramsJson, 3, webView);
    }

    /**
     * 通知Native修改跳转的行为
     *
     * @param webView
     * @param paramsJson
     */
    public static void setNativeDefaultActionState(WebView webView, JSONObject paramsJson) {
        // Unlike most pump calls here, this one sends no view, only the request JSON.
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.NATIVE_DEFAULT_ACTION_STATE, paramsJson, 3);
    }

    public static void hackDestroyWebView(WebView webView) {
        Logger.debug(">>>>>> hackDestroyWebView called.");
        // Runs TabActionTask with the view two seconds after this call, by passing 2000
        // milliseconds to executeDelayed.
        TaskExecutor.executeDelayed(2000L, new TabActionTask(webView));
    }

    public static void getSubscribeInfos(WebView webView, JSONObject paramsJson) {
        // The subscription list is read by BookGiftInfoTask, which receives the request and view;
        // the same task-per-call pattern serves the three getters below.
        TaskExecutor.execute(new BookGiftInfoTask(paramsJson, webView));
    }

    public static void getMyGiftInfos(WebView webView, JSONObject paramsJson) {
        GetMyGiftInfosRunnable runnable = new GetMyGiftInfosRunnable(paramsJson, webView);
        TaskExecutor.execute(runnable);
    }

    public static void getFollowApps(WebView webView, JSONObject paramsJson) {
        GetFollowAppsRunnable runnable = new GetFollowAppsRunnable(paramsJson, webView);
        TaskExecutor.execute(runnable);
    }

    public static void getInstalledApp(WebView webView, JSONObject paramsJson) {
        GetInstallGameRunnable runnable = new GetInstallGameRunnable(paramsJson, webView);
        TaskExecutor.execute(runnable);
    }

    public static JSONObject handleSubscriResult(JSONObject callbackParams, JSONObject requestParams, JSONObject jsonObject) {
        String msg = "";
        boolean success = true;
        try {
            // callbackParams is filled in and returned as the data of the callback JSON,
            // requestParams is the page's original request holding giftInfo, and jsonObject is the
            // reply carrying state and optional data.
            JSONObject giftInfoObj = requestParams.getJSONObject("giftInfo");

            JSONObject resultjSON = null;
            // Any reply data is copied into the callback so the page sees it whether or not the
            // call succeeded.
            if (jsonObject.has("data")) {
                resultjSON = jsonObject.getJSONObject("data");
                callbackParams.put("data", resultjSON);
            }

            // state.code is always copied into the callback; any code starting with 200 counts as
            // success, so 200 and 2000000 both qualify.
            JSONObject state = jsonObject.getJSONObject("state");
            String code = state.getString("code");
            callbackParams.put("code", code);

            if (code.startsWith("200") && giftInfoObj != null) {
                if (resultjSON != null) {
                    // A booking record is stored only when the reply data has getStartTime; a
                    // success code without it still reports success but stores nothing.
                    if (resultjSON.has("getStartTime")) {
                        Logger.debug("resultjSON has getStartTime, begin to insert data to database");
                        BookGiftInfo giftInfo = buildSceneGift(giftInfoObj);
                        if (giftInfo != null) {
                            // 提前30分钟
                            giftInfo.getTime = JsonUtils.getLong(resultjSON, "getStartTime") - 30 * 60 * 1000L;
                            DownloadRecordManager.getInstance().addRecord(giftInfo);
                            StatBuilder.report(requestParams, "btn_bookgift", null, null, null);
                        }
                    }
                }
            } else {
                // Non-success codes fail with the reply's msg, or with an empty msg when none is
                // given.
                success = false;
                if (state.has("msg")) {
                    msg = state.getString("msg");
                } else {
                    msg = "";
                }
            }
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
            success = false;
        }

        // Every outcome, including exceptions, ends in the same {data, result, msg} shape with
        // callbackParams as data.
        return genCallbackJson(success, msg, callbackParams);
    }

    /**
     * 预约礼包
     *
     * @param webView
     * @param paramsJson
     */
    public static void subscribeGift(WebView webView, JSONObject paramsJson) {
        // Subscription goes through GiftBridgeRouter; the reply is presumably turned into callback
        // JSON by handleSubscriResult, which is public for that use.
        GiftBridgeRouter.dispatchSubscribeGift(webView, paramsJson);
    }

    private static BookGiftInfo buildSceneGift(JSONObject jsonObject) {
        BookGiftInfo giftInfo = null;
        try {
            giftInfo = new BookGiftInfo();
            // Optional fields fall back: a missing gameId becomes 0 and missing name, body and
            // icon become empty strings, while packageName is always empty.
            giftInfo.giftId = JsonUtils.getLong(jsonObject, "sceneId");
            giftInfo.gameId = jsonObject.has("gameId") ? (int) JsonUtils.getLong(jsonObject, "gameId") : 0;
            giftInfo.title = jsonObject.has("name") ? jsonObject.getString("name") : "";
            giftInfo.summary = jsonObject.has("body") ? jsonObject.getString("body") : "";
            giftInfo.iconUrl = jsonObject.has("icon") ? jsonObject.getString("icon") : "";
            giftInfo.packageName = "";

            if (jsonObject.has("subscribeValid")) {
                // expired is set only when subscribeValid is present, true giving 1 and false
                // giving 0; otherwise the BookGiftInfo default remains.
                giftInfo.expired = jsonObject.getBoolean("subscribeValid") ? 1 : 0;
            }

            if (!(giftInfo.iconUrl.equals(""))) {
                // A non-empty icon URL is cached through BusinessUtil and the resulting path is
                // kept in iconDestPath.
                giftInfo.iconDestPath = BusinessUtil.cacheWebImage(giftInfo.iconUrl);
            }
        } catch (Exception e) {
            // Any failure, including in image caching, returns null, which makes
            // handleSubscriResult skip storing and the stat without failing the callback.
            e.printStackTrace();
            giftInfo = null;
        }
        return giftInfo;
    }

    public static JSONObject handleUnsubscriResult(JSONObject callbackParams, JSONObject requestParams, JSONObject jsonObject) {
        String msg = "";
        boolean success = true;
        try {
            JSONObject giftInfoObj = requestParams.getJSONObject("giftInfo");
            JSONObject state = jsonObject.getJSONObject("state");
            // sceneId is read twice: as a long for the record deletion and in its string form for
            // the page.
            long sceneId = JsonUtils.getLong(giftInfoObj, "sceneId");
            callbackParams.put("sceneId", giftInfoObj.getString("sceneId"));
            // A state without code leaves success true and stores nothing, so the page sees
            // success with no code.
            if (state != null && state.has("code")) {
                String code = state.getString("code");
                callbackParams.put("code", code);
                if (code.startsWith("200")) {
                    // The stored booking record for this sceneId is deleted only on a success
                    // code, and the unbook stat follows.
                    DownloadRecordManager.getInstance().deleteRecord(sceneId);
                    StatBuilder.report(requestParams, "btn_unbookgift", null, null, null);
                } else {
                    success = false;
                    if (state.has("msg")) {
                        msg = state.getString("msg");
                    } else {
                        msg = "";
                    }
                }
            }
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
            success = false;
        }

        return genCallbackJson(success, msg, callbackParams);
    }

    public static void notifyGiftChange(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // Only the data sub-object is sent; a request without data throws JSONException to the
            // caller, since this method declares it instead of catching it.
            BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.GIFT_STATE_CHANGE, jsonObject.getJSONObject("data"), 3);
        }
    }

    public static void unsubscribeGift(WebView webView, JSONObject paramsJson) {
        GiftBridgeRouter.dispatchUnsubscribeGift(webView, paramsJson);
    }

    private static MyGiftInfo buildGetGift(JSONObject jsonObject) {
        MyGiftInfo giftInfo = null;
        try {
            giftInfo = new MyGiftInfo();
            fillGiftInfo(giftInfo, jsonObject);
            // Marks a normally obtained gift with isTransfer 0 and pickupType 0, unlike the
            // register builder (isTransfer 1) and the dredge builder (pickupType 1).
            giftInfo.isTransfer = 0;
            giftInfo.pickupType = 0;
        } catch (Exception e) {
            e.printStackTrace();
            giftInfo = null;
        }
        return giftInfo;
    }

    public static JSONObject handleGetGiftResult(JSONObject callbackParams, JSONObject requestParams, JSONObject jsonObject) {
        String msg = "";
        boolean success = true;
        try {
            JSONObject giftInfoObj = requestParams.getJSONObject("giftInfo");
            JSONObject resultjSON = null;
            if (jsonObject.has("data")) {
                resultjSON = jsonObject.getJSONObject("data");
                callbackParams.put("data", resultjSON);
            }
            JSONObject state = jsonObject.getJSONObject("state");
            if (state != null) {
                String code = state.getString("code");
                callbackParams.put("code", code);
                // Success codes store the gift and report btn_getgift; other codes fail with the
                // state's msg or an empty one.
                if (code.startsWith("200")) {
                    MyGiftInfo giftInfo = buildGetGift(giftInfoObj);
                    if (giftInfo != null) {
                        // The whole reply data object is stored as the gift code text, which
                        // readGiftInfo later returns to the page unchanged.
                        giftInfo.giftCode = resultjSON != null ? resultjSON.toString() : null;
                        DownloadRecordManager.getInstance().addItem(giftInfo);
                        StatBuilder.report(requestParams, "btn_getgift", null, null, null);
                    }
                } else {
                    success = false;
                    if (state.has("msg")) {
                        msg = state.getString("msg");
                    } else {
                        msg = "";
                    }
                }
            }
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
            success = false;
        }
        return genCallbackJson(success, msg, callbackParams);
    }

    /**
     * 领取礼包
     *
     * @param webView
     * @param paramsJson
     */
    public static void getGift(WebView webView, JSONObject paramsJson) {
        GiftBridgeRouter.dispatchGetGift(webView, paramsJson);
    }

    private static MyGiftInfo buildRegisterGift(JSONObject jsonObject) {
        MyGiftInfo giftInfo = null;
        try {
            giftInfo = new MyGiftInfo();
            fillGiftInfo(giftInfo, jsonObject);
            giftInfo.isTransfer = 1;
            giftInfo.pickupType = 0;
        } catch (Exception e) {
            e.printStackTrace();
            giftInfo = null;
        }
        return giftInfo;
    }

    public static JSONObject handleRegisterGiftResult(JSONObject callbackParams, JSONObject requestParams, JSONObject jsonObject) {
        String msg = "";
        boolean success = true;
        try {
            JSONObject giftInfoObj = requestParams.getJSONObject("giftInfo");
            JSONObject resultjSON = null;
            if (jsonObject.has("data")) {
                resultjSON = jsonObject.getJSONObject("data");
                callbackParams.put("data", resultjSON);
            }
            JSONObject state = jsonObject.getJSONObject("state");
            if (state != null) {
                String code = state.getString("code");
                callbackParams.put("code", code);
                if (code.startsWith("200")) {
                    // Same flow as handleGetGiftResult but using the register builder, and no stat
                    // is reported.
                    MyGiftInfo giftInfo = buildRegisterGift(giftInfoObj);
                    if (giftInfo != null) {
                        giftInfo.giftCode = resultjSON != null ? resultjSON.toString() : null;
                        DownloadRecordManager.getInstance().addItem(giftInfo);
                    }
                } else {
                    success = false;
                    if (state.has("msg")) {
                        msg = state.getString("msg");
                    } else {
                        msg = "";
                    }
                }
            }
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
            success = false;
        }
        return genCallbackJson(success, msg, callbackParams);
    }

    /**
     * 礼包注册
     *
     * @param webView
     * @param paramsJson
     */
    public static void registerGift(WebView webView, JSONObject paramsJson) {
        GiftBridgeRouter.dispatchRegisterGift(webView, paramsJson);
    }

    private static void fillGiftInfo(MyGiftInfo giftInfo, JSONObject jsonObject) {
        try {
            if (giftInfo != null) {
                // Shared by the get, register and dredge builders; missing gameId becomes 0 and
                // missing text fields become empty strings.
                giftInfo.giftId = JsonUtils.getLong(jsonObject, "sceneId");
                giftInfo.gameId = jsonObject.has("gameId") ? (int) JsonUtils.getLong(jsonObject, "gameId") : 0;
                giftInfo.title = jsonObject.has("name") ? jsonObject.getString("name") : "";
                giftInfo.summary = jsonObject.has("body") ? jsonObject.getString("body") : "";
                giftInfo.iconUrl = jsonObject.has("icon") ? jsonObject.getString("icon") : "";
                giftInfo.packageName = "";
                // Missing exchange start and end times become 0.
                giftInfo.validTimeBegin = jsonObject.has("exchangeStarttime") ? JsonUtils.getLong(jsonObject, "exchangeStarttime") : 0L;
                giftInfo.validTimeEnd = jsonObject.has("exchangeEndtime") ? JsonUtils.getLong(jsonObject, "exchangeEndtime") : 0L;
                if (jsonObject.has("exchangeValid")) {
                    // expired follows exchangeValid only when present, true giving 1 and false
                    // giving 0.
                    giftInfo.expired = jsonObject.getBoolean("exchangeValid") ? 1 : 0;
                }
                if (!(giftInfo.iconUrl.equals(""))) {
                    giftInfo.iconDestPath = BusinessUtil.cacheWebImage(giftInfo.iconUrl);
                }
            }
        } catch (Exception e) {
            // Errors stop filling at the failing field and are swallowed, so builders receive a
            // non-null, partly filled gift and store it.
            e.printStackTrace();
        }
    }

    private static MyGiftInfo buildDredgeGift(JSONObject jsonObject) {
        MyGiftInfo giftInfo = null;
        try {
            giftInfo = new MyGiftInfo();
            fillGiftInfo(giftInfo, jsonObject);
            // Only pickupType is set to 1; isTransfer keeps whatever default MyGiftInfo has.
            giftInfo.pickupType = 1;
        } catch (Exception e) {
            e.printStackTrace();
            giftInfo = null;
        }
        return giftInfo;
    }

    public static JSONObject handledredgeGiftResult(JSONObject callbackParams, JSONObject requestParams, JSONObject jsonObject) {
        String msg = "";
        boolean success = true;
        try {
            JSONObject giftInfoObj = requestParams.getJSONObject("giftInfo");
            JSONObject resultjSON = null;
            if (jsonObject.has("data")) {
                resultjSON = jsonObject.getJSONObject("data");
                callbackParams.put("data", resultjSON);
            }
            JSONObject state = jsonObject.getJSONObject("state");
            String code = state.getString("code");
            callbackParams.put("code", code);

            if (code.startsWith("200")) {
                // On success giftName is added to the callback as an empty string before the
                // record is built.
                callbackParams.put("giftName", "");
                MyGiftInfo giftInfo = buildDredgeGift(giftInfoObj);
                if (giftInfo != null) {
                    giftInfo.giftCode = resultjSON != null ? resultjSON.toString() : null;
                    DownloadRecordManager manager = DownloadRecordManager.getInstance();
                    // Any existing item with this giftId is deleted before the new one is added,
                    // then the btn_diggift stat is reported.
                    manager.deleteItem(giftInfo.giftId);
                    manager.addItem(giftInfo);
                    StatBuilder.report(requestParams, "btn_diggift", null, null, null);
                }
            } else {
                success = false;
                if (state.has("msg")) {
                    msg = state.getString("msg");
                } else {
                    msg = "";
                }
            }
        } catch (Exception e) {
            msg = e.getMessage();
            e.printStackTrace();
            success = false;
        }
        return genCallbackJson(success, msg, callbackParams);
    }

    /**
     * 点亮礼包
     *
     * @param webView
     * @param paramsJson
     */
    public static void dredgeGift(WebView webView, JSONObject paramsJson) {
        GiftBridgeRouter.dispatchDredgeGift(webView, paramsJson);
    }

    /**
     * 读取本地保存的礼包数据，优先按storeId查找，否则按sceneId查找
     *
     * @param view
     * @param params
     * @return
     */
    public static String readGiftInfo(WebView view, JSONObject params) {
        String originGiftCode = "";
        try {
            Logger.debug("call readGiftInfo");
            if (params != null) {
                long giftId = JsonUtils.getLong(params, "sceneId");
                // A storeId of 0, or none, means lookup by sceneId; any other storeId is used and
                // sceneId is ignored.
                int storeId = params.has("storeId") ? params.getInt("storeId") : 0;
                GiftDao2 gdao = ServiceLocator.getService(GiftDao2.class);
                MyGiftInfo info = storeId != 0 ? gdao.getGiftById(storeId) : gdao.getGiftByGiftId(giftId);
                // Returns an empty string when no record is found, the stored code is null, or
                // anything throws.
                originGiftCode = (info != null && info.giftCode != null) ? info.giftCode : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originGiftCode;
    }

    /**
     * 打开窗口
     *
     * @param view       浏览器
     * @param jsonObject JSON对象
     */
    public static void openWindow(WebView view, JSONObject jsonObject) {
        Logger.debug("openWindow jsonObject:" + jsonObject);

        try {
            // url is optional; params are the query parameters parsed from it and json the page's
            // explicit params, which lookupUrlWithParams merges, URL parameters overwriting
            // same-named explicit ones.
            String url = jsonObject.has("url") ? jsonObject.optString("url") : null;
            JSONObject params = BusinessUtil.parseUrlParams(url);// 取出url中的参数
            JSONObject json = jsonObject.has("params") ? jsonObject.optJSONObject("params") : new JSONObject();
            JSONObject options = jsonObject.has("options") ? jsonObject.optJSONObject("options") : null;
            boolean handled = false;
            // Links starting with http from a BrowserTab go first to UrlDirector together with the
            // current page URL; if it reports them handled, nothing else happens.
            if (url != null && url.startsWith("http") && BrowserTab.isBrowserTab(view)) {
                // Now only support handleUrl for http://...
                handled = UrlDirector.handleUrl(url, view.getUrl());
            }
            if (!handled) {

                // The target type is decided by BusinessUtil from the URL, its parameters and the
                // request, and chooses the branch below.
                String target = BusinessUtil.getPageType(url, params, jsonObject);
                Logger.debug("openWindow target:" + target);
                String realUrl = lookupUrlWithParams(url, params, json);
                Logger.debug("openWindow url:" + realUrl);
                // self loads in this view; blank opens a web dialog page owned by this view with
                // options and any callbackId so the child page can answer later; system uses the
                // external browser; every other target goes to switchToPage with the merged
                // params.
                if ("self".equals(target)) {
                    view.loadUrl(realUrl);
                } else if ("blank".equals(target)) {
                    Map<String, Object> map = new HashMap<String, Object>(4);
                    map.put("url", realUrl);
                    map.put("owner", view);
                    map.put("options", options);
                    // 子页面操作后可通过callbackId回调
                    if (jsonObject.has("callbackId")) {
                        map.put("callbackId", jsonObject.getString("callbackId"));
                    }
                    MessagePair pair = new MessagePair(PageId.PAGE_ID_WEB_DIALOG_PAGE, map);
                    BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, pair, 3);
                } else if ("system".equals(target)) {
                    BusinessUtil.openUrlInBrowser(realUrl);
                } else if ("fullscreen".equals(target)) {
                    BusinessUtil.switchToPage("fullscreen", json, realUrl);
                } else {
                    BusinessUtil.switchToPage(target, json, realUrl);
                }
            }
        } catch (JSONException e) {
            // JSON errors are printed only when debug logging is enabled; otherwise they are
            // dropped silently.
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将URL映射为本地URL，同时对URL参数进行规范化
     *
     * @param url
     * @param params
     * @param json
     * @return
     */
    public static String lookupUrlWithParams(String url, JSONObject params, JSONObject json) {
        // A null url is returned as null; for example, /detail.html?id=5 with json {from:a} merges
        // id into json, gets the root prefix, loses ?id=5, gains the query string built from both
        // parameters, and goes through UrlMapping.
        if (url != null) {
            UrlMapping urlMapping = BrivoViaClientApplication.instance().getUrlMapping();
            if (params != null) {
                try {
                    JSONArray names = params.names();
                    if (names != null) {
                        int len = names.length();
                        for (int i = 0; i < len; i++) {
                            String name = names.getString(i);
                            // Mutates the caller's json, copying each URL parameter as a string
                            // and overwriting any same-named entry.
                            json.put(name, params.getString(name));
                        }
                    }
                } catch (JSONException e) {
                }
            }
            if (url.startsWith("/")) {
                url = BrivoViaClientApplication.instance().getRootUrl() + url;
            }

            int questionMark = url.indexOf("?");
            if (questionMark != -1) {
                // Only the part before ? is kept; the original parameters survive through json and
                // return in the rebuilt query string.
                url = url.substring(0, questionMark);
            }
            String queryString = BusinessUtil.buildQueryString(json);
            if (queryString != null) {
                url += queryString;
            }

            url = urlMapping.lookup(url);
            if (url.startsWith("/")) {
                url = "file://" + url;
            }
        }
        return url;
    }

    public static void closeWindow(WebView webView, JSONObject paramsJson) {
        // Sends the request with POP_PAGE but without the view, so whoever handles the message
        // decides which page closes.
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.POP_PAGE, paramsJson, 3);
    }

    /**
     * 设置剪切板内容
     *
     * @param view
     * @param params
     */
    @SuppressLint("NewApi")
    public static void setClipboard(WebView view, JSONObject params) {
        String text = "";
        try {
            // A missing value copies nothing; the text is trimmed before it reaches the clipboard.
            text = params.has("value") ? params.getString("value") : null;
            if (text != null) {
                // HONEYCOMB is API level 11; older devices use the deprecated text clipboard
                // service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, text.trim());
                    clipboard.setPrimaryClip(clip);
                    Logger.debug("setClipboard 11+ :" + text.trim());
                } else {
                    @SuppressWarnings("deprecation") android.text.ClipboardManager clipboard = (android.text.ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text.trim());
                    Logger.debug("setClipboard 11- :" + text.trim());
                }
            }
        } catch (JSONException e) {
            Logger.error("could not get data from webview :" + params + " , " + e);
        }
    }

    /**
     * 获取剪切板里面的数据
     *
     * @param view
     * @return
     */
    @SuppressLint("NewApi")
    public static String getClipboard(WebView view) {
        String result = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Returns an empty string when the clipboard holds no primary clip.
            if (clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                ClipDescription description = clip.getDescription();
                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    CharSequence text = item.getText();
                    if (text != null) {
                        Logger.debug("get from clipboard!!! ");
                        text.toString();
                    }
                }
                // coerceToText turns the first item into text even when it holds a URI or an
                // intent, so non-plain-text clips still yield a string.
                result = item.coerceToText(view.getContext()).toString();
            }
        } else {
            @SuppressWarnings("deprecation") android.text.ClipboardManager clipboard = (android.text.ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            result = clipboard.getText().toString().trim();
        }
        Logger.debug("get Clipboard result: " + result);
        return result;
    }

    /**
     * 关注游戏
     *
     * @param view       浏览器
     * @param jsonObject JSON对象
     */
    public static void followApp(WebView view, JSONObject jsonObject) {
        // The request and view go to FollowGameTask; the page learns the outcome only from that
        // task.
        FollowGameTask task = new FollowGameTask(jsonObject, view);
        TaskExecutor.execute(task);
    }

    /**
     * 取消关注游戏
     *
     * @param view       浏览器
     * @param jsonObject JSON对象
     */
    public static void unfollowApp(WebView view, JSONObject jsonObject) {
        UnfollowGameTask task = new UnfollowGameTask(jsonObject, view);
        TaskExecutor.execute(task);
    }

    public static String isFollowApp(WebView view, JSONObject jsonObject) {
        String ret = "";
        try {
            if (jsonObject != null) {
                // Answers the string true for a followed game, and an empty string otherwise,
                // including on malformed input.
                int gameId = jsonObject.getJSONObject("gameInfo").getJSONObject("key").getInt("gameId");
                if (InterestedGameManager.getInstance().isInterested(gameId)) {
                    ret = "true";
                }
            }

        } catch (JSONException e) {

        }

        return ret;
    }

    public static void DataApi(WebView webView, JSONObject params) {
        // Generic data requests are routed through GiftBridgeRouter like the gift calls.
        GiftBridgeRouter.dispatchDataApi(webView, params);
    }

    /**
     * 保存cache数据
     *
     * @param webView
     * @param params
     */
    public static void setCache(WebView webView, JSONObject params) {
        if (params != null) {
            // Null params are ignored; the whole request is handed to SetCacheValueTask.
            SetCacheValueTask task = new SetCacheValueTask(params);
            TaskExecutor.execute(task);
        }
    }

    /**
     * 读取cache数据
     *
     * @param webView
     * @param params  "key" 的json
     * @return 找不到 key 或出错时返回空字符串
     */
    public static String getCache(WebView webView, JSONObject params) {
        String result = "";
        if (params != null) {
            ExpiringCache expiringCache = BrivoViaClientApplication.instance().getExpiringCache();
            String key = null;
            try {
                if (params.has("key")) {
                    key = params.getString("key");
                }
                if (key != null) {
                    // getCache reads the application's ExpiringCache; clearCache removes the key
                    // after this read, making it one-shot.
                    result = expiringCache.getValue(key);
                    if (params.has("clearCache")) {
                        boolean clearCache = params.getBoolean("clearCache");
                        if (clearCache) {
                            expiringCache.remove(key);// 刷新则立刻删除key
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 记录打开游戏详情页的来源页面，用于统计
     *
     * @param webView
     * @param params
     */
    public static void setPageActionStat(WebView webView, JSONObject params) {
        if (params.has("value")) {
            try {
                Logger.debug("setPageActionStat>>>>" + params.getString("value"));
                // commit writes synchronously, and each call overwrites the stored value, so only
                // the latest source page is kept.
                BrivoViaClientApplication.instance().getPreferences().edit().putString("open_game_detail_page_from_which_page", params.getString("value")).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static JSONObject genCallbackJson(boolean result, String msg, Object data) {
        // The shape is {data, result, msg}; org.json removes the key when put receives null, so a
        // null data leaves no data key at all.
        JSONObject json = new JSONObject();
        try {
            json.put("data", data);
            json.put("result", result);
            json.put("msg", msg);
        } catch (JSONException e) {
            Logger.error("callbackJS error:" + e);
        }
        return json;
    }

    /**
     * Java调用在浏览器页中的JavaScript
     *
     * @param browserTab 浏览器标签页
     * @param callbackId 回调函数ID
     * @param result     处理结果
     * @param msg        调用的状态
     * @param data       处理完后结果数据
     */
    public static void callbackJS(BrowserTab browserTab, String callbackId, boolean result, String msg, Object data) {
        // A null callbackId means no answer was requested, so callers may pass a possibly null id
        // without checking it.
        if (callbackId != null) {
            JSONObject json = genCallbackJson(result, msg, data);
            Logger.debug("callbackJS callbackId " + callbackId + " " + json);
            // The JSON is built before the send so the same object can also be logged here.
            JSBridgeCaller.callbackWithJson(browserTab, callbackId, json);
        }
    }

    /**
     * 获取游戏类型
     *
     * @param jsonObject
     * @return
     */
    public static int getPlayType(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // base is required and pkg optional; a missing base, or a null request, returns
                // -1.
                JSONObject baseObj = jsonObject.getJSONObject("base");
                JSONObject pkgObj = null;
                if (jsonObject.has("pkg")) {
                    pkgObj = jsonObject.getJSONObject("pkg");
                }
                return getPlayType(baseObj, pkgObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 获取游戏类型：1 可下载安装，2 网页游戏，0 其他，-1 出错
     *
     * @param baseObj
     * @param pkgObj
     * @return
     */
    public static int getPlayType(JSONObject baseObj, JSONObject pkgObj) {
        // Starts as 1 for installable and changes only when the check below fails.
        int playType = 1;

        try {
            int playTypeInJson = baseObj.getInt("playType");
            // Installable needs playType 0 or 1 plus a pkg.apk with downloadUrl; for example, 0
            // with downloadUrl gives 1, -1 with serverUrl gives 2, and 1 without pkg gives 0,
            // while 0 or 1 with pkg lacking apk throws and gives -1.
            if ((playTypeInJson != 1 && playTypeInJson != 0) || pkgObj == null || !pkgObj.getJSONObject("apk").has("downloadUrl")) {
                if (playTypeInJson == -1 && baseObj.has("serverUrl")) {// WebGame
                    playType = 2;
                } else {
                    playType = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            playType = -1;
        }
        return playType;
    }

    public static void registerEvent(WebView webView, JSONObject paramsJson) {
    }

    public static void unregisterEvent(WebView webView, JSONObject paramsJson) {

    }

    /**
     * 触发事件（handler）
     *
     * @param webView    浏览器容器
     * @param paramsJson
     */
    public static void triggerEvent(WebView webView, JSONObject paramsJson) {
        // Passes 2 where most pump calls here pass 3, and sends the request without the view.
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.WEBVIEW_EVENT_TRIGGERED, paramsJson, 2);
    }

    public static void downloadImage(WebView webView, JSONObject jsonObject) {
        // The request and view go to DownloadImageTask; nothing is returned to the page.
        DownloadImageTask task = new DownloadImageTask(jsonObject, webView);
        TaskExecutor.execute(task);
    }

    /**
     * 检查客户端升级
     *
     * @param webView
     */
    public static void checkClientUpdate(WebView webView) {
        // Ignores the WebView and builds a new UpgradeChecker on MainActivity's instance each
        // call, passing false to checkForUpdate.
        new UpgradeChecker(MainActivity.getInstance()).checkForUpdate(false);
    }

    /**
     * 搜索礼包
     *
     * @param webView
     * @param params
     */
    public static void searchGift(WebView webView, JSONObject params) {
        try {
            // Both url and data are required; the search is started in SearchBridge, and
            // getSearchResult later reads what SearchBridge holds.
            SearchBridge.startSearch(params.getString("url"), params.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getSearchResult(WebView webView) {
        return SearchBridge.getSearchResult();
    }

    /**
     * 登录
     *
     * @param webView
     * @param params
     */
    public static void login(WebView webView, JSONObject params) {
        if (params != null) {
            // Null params skip the login; otherwise the outcome is reported through a new
            // LoginCallbackBridge.
            AccountComponent.getInstance().webLogin(webView, params, new LoginCallbackBridge());
        }
    }

    /**
     * 获取用户账号信息，包括sid，ucid和昵称，未登录时data为空对象
     *
     * @param view
     * @return
     */
    public static String getAccountInfo(WebView view) {
        JSONObject json = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            // Logged-out users receive a data object with no fields; sid, ucid and nickName are
            // added only after a login.
            if (AccountComponent.getInstance().isLoggedIn()) {
                dataObj.put("sid", AccountComponent.getInstance().getSid());
                dataObj.put("ucid", AccountComponent.getInstance().getUcid());
                dataObj.put("nickName", AccountComponent.getInstance().getNickname());
            }
            json.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
