/*
 * Opens app pages and dialogs in two ways. One posts a SWITCH_PAGE message carrying a page id and
 * URL to the application's message pump. The other starts MainActivity or MessageBoxActivity with
 * request extras. HTML pages are addressed by file URLs under the app's local html directory.
 * Every method reaches the application through its static instance, so none of them needs an
 * Activity.
 */
package cn.brivovia.gamemanager.biz.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.activity.MessageBoxActivity;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.constant.PageId;

import org.json.JSONObject;

/**
 * 页面跳转实现类
 */
public class PageNavigator {
    
    public static String getHtmlRootUrl(Context context) {
        return "file://" + context.getFilesDir() + "/html";
    }
    
    public static void openSearchPage() {
        MessagePair pair = new MessagePair(PageId.PAGE_ID_SEARCH_VIEW, null);
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, pair, 3);
    }
    
    /**
     * 打开web版的搜索结果页面
     */
    public static void openSearchResult(Context context, String keyword) {
        // Uri.encode percent-escapes the keyword, so "a b" becomes a%20b, and an & or = inside a
        // keyword cannot break the query.
        final String url = getHtmlRootUrl(context) + "/search.html?keyword=" + Uri.encode(keyword);
        MessagePair pair = new MessagePair(PageId.PAGE_ID_SEARCH_RESULT, url); 
        BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, pair, 3);
    }
    
    public static void openGameDetail(int gameId) {
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        // This URL is built from getHtmlDir rather than getHtmlRootUrl. It is then passed through
        // the URL mapping, and the page opens the mapped result.
        final String originalUrl = "file://" + application.getHtmlDir() + "/game/detail.html?gameId=" + gameId;
        final String url = application.getUrlMapping().lookup(originalUrl);
        MessagePair pair = new MessagePair(PageId.PAGE_ID_GAME_DETAIL, url); 
        application.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, pair, 3);
    }
    
    public static void jumpToPage(String pageType, JSONObject pageParams) {
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        Intent intent = new Intent(application, MainActivity.class);
        // Android requires this flag when an activity is started from a non-Activity context such
        // as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", "request_jump_to_page");
        intent.putExtra("page_type", pageType);
        // params is sent as a JSON string and is left out entirely when null, so the receiver must
        // handle the case where it is absent.
        if (pageParams != null) {
            intent.putExtra("params", pageParams.toString());
        }
        application.startActivity(intent);
    }
    
    public static void openPageWithUrl(PageId pageId, String url) {
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        Intent intent = new Intent(application, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", "request_jump_to_page");
        // The page is sent as its enum ordinal, so reordering the PageId constants changes which
        // page a given number selects.
        intent.putExtra("page_id", pageId.ordinal());
        intent.putExtra("url", url);
        application.startActivity(intent);
    }
    
    public static void openPageForQuickDownload(PageId pageId, String url) {
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        Intent intent = new Intent(application, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", "request_jump_to_page");
        intent.putExtra("page_id", pageId.ordinal());
        intent.putExtra("url", url);
        // Sets the same extras as openPageWithUrl, plus for_quick_download set to true.
        intent.putExtra("for_quick_download", true);
        application.startActivity(intent);
    }
    
    public static void showMessageBoxDialog(int id, Bundle args) {
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        Intent intent = new Intent(application, MessageBoxActivity.class);
        // Unlike showDialog, this sets no request extra; MessageBoxActivity receives only the
        // dialog id and the bundle.
        intent.putExtra("dialog_id", id);
        intent.putExtra("extra_bundle", args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
    
    /**
     * 通过MainActivity显示Dialog
     */
    public static void showDialog(int id, Bundle args) {
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        Intent intent = new Intent(application, MainActivity.class);
        intent.putExtra("dialog_id", id);
        intent.putExtra("extra_bundle", args);
        // request_show_dialog distinguishes this intent from the request_jump_to_page intents that
        // the other methods send to MainActivity.
        intent.putExtra("request", "request_show_dialog");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
