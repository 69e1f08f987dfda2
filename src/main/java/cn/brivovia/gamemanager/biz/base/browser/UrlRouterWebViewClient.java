/*
 * Decides where a followed link goes. File URLs are first rewritten through the app's URL mapping,
 * and a link to the page already shown is reloaded in place. Any other link becomes a SWITCH_PAGE
 * message on the app's message pump, with the target page chosen by substrings of the URL. Error
 * retries come from the superclass.
 */
package cn.brivovia.gamemanager.biz.base.browser;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.directurl.UrlDirector;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessagePump;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * 按 URL 格式切换到对应页面的WebViewClient。
 */
public class UrlRouterWebViewClient extends RetryWebViewClient {
	
    private MessagePump pageRouter = BrivoViaClientApplication.instance().getMessagePump();
    private UrlMapping urlRewriter = BrivoViaClientApplication.instance().getUrlMapping();
    private BrivoViaClientApplication app2 = BrivoViaClientApplication.instance();

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only file URLs are rewritten, and the rewritten value is used by every check below.
		if (url.startsWith("file")) {
			url = urlRewriter.lookup(url);
		}
		// A link equal to the current page reloads that page instead of switching to a new one.
		if (view.getUrl().equals(url)) {
			view.loadUrl(url);
			return true;
		}
		// 游戏详情页的 URL 格式
		if (url.contains("game_detail")) {
			pageRouter.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_GAME_DETAIL, url),3);
			// 分类详情页的 URL 格式
		}else if (url.contains("category_detail")) {
			pageRouter.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_CATEGORY_DETAIL, url),3);
			// 攻略的 URL 格式
		}else if(url.contains("collection_crack")){
			pageRouter.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_KEYWORDS_DETAIL, url),3);
		} else if (url.startsWith("http")) {
			// UrlDirector is tried only when BrowserTab allows direct handling for this view. If
			// it does not take the URL, the URL opens in the forum page.
			boolean ret = BrowserTab.shouldDirectUrl(view)?UrlDirector.handleUrl(url, view.getUrl()):false;
			if (!ret) {
				pageRouter.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_FORUM, url),3);
			}
			// 专题URL格式
		} else if (url.contains("game_article")) {
			pageRouter.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, url),3);
			// 日历的 URL 格式
		}else if (url.contains("game_event")) {
			pageRouter.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_GAME_CALENDAR_PAGE, url),3);
		} else {
			pageRouter.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL, url),3);
		}
		return true;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap icon) {
		super.onPageStarted(view, url, icon);
		// Below API level 11 each page start is also offered to UrlDirector, and the load is
		// stopped when it handles the URL.
		if(Build.VERSION.SDK_INT < 11){
			boolean ret = BrowserTab.shouldDirectUrl(view)?UrlDirector.handleUrl(url,view.getUrl()):false;
			if(ret){
				view.stopLoading();
			}
		}
	}
}
