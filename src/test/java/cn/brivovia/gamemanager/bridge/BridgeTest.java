/*
 * Drives the JS bridge from the Java side the way a page's prompt() call would. prompt builds the
 * JSON message, hands it to the shared AppWebChromeClient's onJsPrompt together with a hand-built
 * JsPromptResult, and returns whatever the client confirmed synchronously. Asynchronous answers
 * and events come back as javascript: URLs loaded into the tab. PageTab keeps those URLs instead
 * of loading them, and callback polls that list while advancing the host. Each test opens its own
 * tab, and those needing real navigation create it on a started MainActivity.
 */
package cn.brivovia.gamemanager.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.api.bridge.JSBridgeCaller;
import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.biz.search.SearchInputPage;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestManager;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import stubs.ApiServer;

/** Page prompt() calls through the bridge and what the page gets back. */
public class BridgeTest extends AppTest {

    /** A page's tab that keeps the scripts the app runs in it. */
    static final class PageTab extends BrowserTab {
        /**
         * A copy-on-write list lets callback iterate while loadUrl may append from another thread,
         * without a ConcurrentModificationException.
         */
        final List<String> scripts = new CopyOnWriteArrayList<>();

        PageTab(Context c) {
            super(c);
        }

        @Override
        public void loadUrl(String url) {
            // Nothing is loaded; every script the bridge sends to the page, callbacks and events
            // alike, is recorded here in arrival order.
            scripts.add(url);
        }
    }

    private PageTab tab() {
        return new PageTab(app);
    }

    /** What the page's prompt(JSON.stringify({clz, method, args})) returns. */
    private static String prompt(BrowserTab tab, String clz, String method, String args) throws Exception {
        // args is spliced in as raw JSON, so it must already be valid JSON; null leaves out the
        // args key entirely. clz and method are inserted unescaped.
        String msg = "{\"clz\":\"" + clz + "\",\"method\":\"" + method + "\"" + (args == null ? "" : ",\"args\":" + args) + "}";
        // JsPromptResult's constructor takes the nested ResultReceiver interface, which is reached
        // by name; a proxy that returns null for every call serves as the receiver.
        Class<?> rr = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(rr.getClassLoader(), new Class<?>[] {rr}, (p, m, a) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class, ClassParameter.from(rr, receiver));
        // onJsPrompt must return true, meaning the client took the prompt; a false return fails
        // the assertion before any result is read.
        assertTrue(AppWebChromeClient.getInstance().onJsPrompt(tab, "file:///x.html", msg, "", result));
        // The confirmed string, e.g. "v97" for getSession or "14" for an unknown method called
        // with callbackId 14.
        return ReflectionHelpers.callInstanceMethod(result, "getStringResult");
    }

    /** Waits for JSBridge.onCallback(id, {...}) in the tab and returns its JSON. */
    private JSONObject callback(PageTab tab, String id) throws Exception {
        // For id "11" the head is "javascript:JSBridge.onCallback(11,"; the JSON is what lies
        // between it and the last character, the closing parenthesis.
        String head = "javascript:JSBridge.onCallback(" + id + ",";
        // At most 40 rounds of host.run(250) before giving up.
        for (int i = 0; i < 40; i++) {
            for (String s : tab.scripts) {
                if (s.startsWith(head)) {
                    return new JSONObject(s.substring(head.length(), s.length() - 1));
                }
            }
            host.run(250);
        }
        // The message lists every script seen, to show what did arrive instead.
        throw new AssertionError("no callback " + id + " in " + tab.scripts);
    }

    /** The running download tasks come back by callbackId, each with its progress. */
    @Test
    public void downloadsListTasks() throws Exception {
        wifiAndCard();
        // Each served chunk is delayed 150 ms so the download is still running when the tasks are
        // listed; the finally resets it to 0 for later tests.
        ApiServer.chunkDelayMillis = 150;
        try {
            PageTab tab = tab();
            // The download JSON is the one the game/detail h5 reply gives for gameId 1002, as a
            // page would pass it.
            prompt(tab, "BrivoViaClient", "startDownloadApp", h5("game/detail", "{\"gameId\":1002}").getJSONObject("download").toString());
            DownloadDao dao = (DownloadDao) ServiceLocator.get(DownloadDao.class);
            // Waits up to 80 × 250 ms until the record exists, has retryCount 1 and has some bytes
            // downloaded.
            for (int i = 0; i < 80; i++) {
                DownloadRecord r = dao.getAppRecord(1002, "com.brivovia.puzzlegarden");
                if (r != null && r.retryCount == 1 && r.downloadedSize > 0) {
                    break;
                }
                host.run(250);
            }
            prompt(tab, "BrivoViaClient", "getCurDownloadingTasksAsync", "{\"callbackId\":11}");
            // The data object is keyed by combineIdAndKey of the game id and package name.
            JSONObject task = callback(tab, "11").getJSONObject("data")
                    .getJSONObject(BusinessUtil.combineIdAndKey(1002, "com.brivovia.puzzlegarden"));
            assertEquals(196608, task.getLong("fileLength"));
            // task.toString() as the message shows the whole task if progress is still 0.
            assertTrue(task.toString(), task.getLong("progress") > 0);
        } finally {
            ApiServer.chunkDelayMillis = 0;
        }
    }

    /** Session values, config and env are answered synchronously; readFile stays in the html root. */
    @Test
    public void dataAndEnvironment() throws Exception {
        PageTab tab = tab();
        prompt(tab, "BrivoViaClient", "setSession", "{\"key\":\"k97\",\"value\":\"v97\"}");
        // setSession has no callback; the value is read back synchronously as prompt's return
        // value.
        assertEquals("v97", prompt(tab, "BrivoViaClient", "getSession", "{\"key\":\"k97\"}"));
        assertEquals(app.getApiHost(), prompt(tab, "BrivoViaClient", "getConfig", "{\"key\":\"client_api_server\"}"));
        assertEquals(android.os.Build.MODEL, prompt(tab, "BrivoViaClient", "getEnv", "{\"key\":\"model\"}"));
        // The path climbs two levels out of the html root toward shared_prefs; the callback must
        // report result false.
        prompt(tab, "BrivoViaClient", "readFile", "{\"path\":\"../../shared_prefs/x.xml\",\"encoding\":\"utf-8\",\"callbackId\":12}");
        assertTrue(!callback(tab, "12").getBoolean("result"));
    }

    /** DataApi (req 3101) posts the page's data to its url and hands the reply to the page. */
    @Test
    public void dataApiReachesServer() throws Exception {
        PageTab tab = tab();
        // data is itself a JSON string inside the message, hence the doubly escaped quotes around
        // gameId.
        prompt(tab, "BrivoViaClient", "DataApi", "{\"callbackId\":13,\"url\":\"" + app.getH5ApiHost()
                + "/h5/game/detail\",\"data\":\"{\\\"gameId\\\":1001}\",\"page\":\"{}\",\"cache\":0}");
        assertEquals("Star Raiders", callback(tab, "13").getJSONObject("data").getString("name"));
    }

    /** XMLHttpRequest.send takes an API server path; a full URL is refused, unsent. */
    @Test
    public void xhrSendsOnlyApiPaths() throws Exception {
        PageTab tab = tab();
        // A path relative to the API server is sent, and the reply text must contain versionName.
        prompt(tab, "XMLHttpRequest", "send", "{\"callbackId\":16,\"url\":\"/upgrade.html\"}");
        JSONObject r = callback(tab, "16");
        assertTrue(r.toString(), r.getBoolean("result") && r.getJSONObject("data").getString("responseText").contains("versionName"));
        // The same path written as a full URL with the API host is refused: result false, and data
        // with no status shows no response arrived.
        prompt(tab, "XMLHttpRequest", "send", "{\"callbackId\":17,\"url\":\"" + app.getApiHost() + "/upgrade.html\"}");
        r = callback(tab, "17");
        assertTrue(r.toString(), !r.getBoolean("result") && !r.getJSONObject("data").has("status"));
    }

    /** Error path: a DataApi request that fails still answers the page, with the error type as code. */
    @Test
    public void dataApiFailureAnswersPage() throws Exception {
        PageTab tab = tab();
        // Nothing answers on port 1 of the loopback address, so the request fails and the state
        // code must be ERROR_CONNECTION.
        prompt(tab, "BrivoViaClient", "DataApi", "{\"callbackId\":15,\"url\":\"http://127.0.0.1:1/none\"}");
        JSONObject r = callback(tab, "15");
        assertEquals(r.toString(), RequestManager.ERROR_CONNECTION, r.getJSONObject("state").getInt("code"));
    }

    /** The first BrowserTab under v, or null. */
    private static BrowserTab tabIn(View v) {
        if (v instanceof BrowserTab) {
            return (BrowserTab) v;
        }
        // Depth-first in child order; a view that is not a ViewGroup fails the loop condition at
        // once and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            BrowserTab t = tabIn(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** A page opens the search page and a slide show; a tap on the show goes back. */
    @Test
    public void navigationOpensPages() throws Exception {
        MainActivity main = startMain();
        // The tab is built on the activity's context rather than on the Application.
        PageTab tab = new PageTab(main);
        prompt(tab, "BrivoViaClient", "showSearchDialog", null);
        host.run(500);
        assertTrue(main.getCurrentPage() instanceof SearchInputPage);
        // Two image URLs with index 1, so the pager must open on the second of them.
        prompt(tab, "BrivoViaClient", "showSlideShow", "{\"images\":[\"" + app.getApiHost() + "/files/icon/1001.png\",\""
                + app.getApiHost() + "/files/icon/1002.png\"],\"index\":1}");
        host.run(500);
        // Reads the ViewPager as the first child of the current page's root view.
        ViewPager pager = (ViewPager) ((ViewGroup) main.getCurrentPage().getRootView()).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A tap on a shown image closes the slide show, leaving the search page on top again.
        pager.getChildAt(0).performClick();
        host.run(500);
        assertTrue(main.getCurrentPage() instanceof SearchInputPage);
    }

    /** A tab of the gift centre renames a tab by its 1-based index and switches to another. */
    @Test
    public void tabTitlesAndSwitches() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.my_gift_lv).performClick();
        host.run(1000);
        View root = main.getCurrentPage().getRootView();
        BrowserTab tab = tabIn(root);
        // index is 1-based, so 1 renames rbButton0 and switchTab's 2 selects pager item 1.
        prompt(tab, "BrivoViaClient", "setTabTitle", "{\"value\":\"Mine\",\"index\":1}");
        prompt(tab, "BrivoViaClient", "switchTab", "{\"index\":2}");
        host.run(500);
        assertEquals("Mine", ((TextView) root.findViewById(R.id.rbButton0)).getText().toString());
        assertEquals(1, ((ViewPager) root.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** An unknown method answers the page's callback with NotFoundException. */
    @Test
    public void unknownMethodAnswersCallback() throws Exception {
        PageTab tab = tab();
        // An unknown method's synchronous answer is its callbackId; the error itself arrives later
        // through the callback.
        assertEquals("14", prompt(tab, "BrivoViaClient", "noSuchMethod", "{\"callbackId\":14}"));
        assertEquals("NotFoundException", callback(tab, "14").getString("msg"));
        // Events reach the page through JSBridge.onEvent, guarded in the script so pages without
        // the bridge ignore them.
        JSBridgeCaller.notifyFollowStateChanged(tab, "{\"gameId\":1001}");
        host.run(300);
        assertTrue(tab.scripts.toString(), tab.scripts.contains(
                "javascript:if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('follow_state_changed',{\"gameId\":1001})"));
    }
}
