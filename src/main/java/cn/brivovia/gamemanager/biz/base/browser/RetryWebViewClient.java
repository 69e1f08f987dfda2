/*
 * WebViewClient that sends each link through BrowserTab.loadPage. On a load error it retries URLs
 * carrying a fragment: it loads the part before '#' and then, 400 ms later, the full URL. The last
 * failing URL, its retry time and the retry count are kept on the instance, so failures from every
 * WebView sharing that instance are counted together.
 */
package cn.brivovia.gamemanager.biz.base.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

/**
 * 加载出错时按锚点前的地址重试的WebViewClient。
 */
public class RetryWebViewClient extends WebViewClient {
	
	private static RetryWebViewClient instance;
	public static RetryWebViewClient getInstance() {
        if (null == instance)
        	instance = new RetryWebViewClient();
        return instance;
    }

	protected RetryWebViewClient() {
	}
	
    private BrivoViaClientApplication app = BrivoViaClientApplication.instance();
	
	private String lastErrorUrl = null;
	private long lastErrorTime;
	private int retryCount = 0;
	
	/**
	 * Casts without a check, so the view must be a BrowserTab. Returning true keeps the WebView
	 * from loading the URL itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		((BrowserTab)view).loadPage(url);
        return true;
	}
	
	@Override
	public void onReceivedError(final WebView view, int errorCode, String description,
			final String failingUrl) {
		if (view instanceof BrowserTab) {
			((BrowserTab) view).loadFailed = true;
		}
		// A repeat of the same URL within 1 s of the last retry counts as another attempt; a
		// slower repeat or a new URL starts again at 0. Example: quick failures give counts 0
		// through 5, which all retry, and the seventh quick failure reaches 6 and is left alone.
		if(null != lastErrorUrl && lastErrorUrl.equals(failingUrl)) {
			if((System.currentTimeMillis() - lastErrorTime) < 1000) {
				retryCount ++;
			} else {
				retryCount = 0;
			}
		} else {
			lastErrorUrl = failingUrl;
			retryCount = 0;
		}
		if (retryCount < 6) {
			lastErrorTime = System.currentTimeMillis();

			// Only URLs with a fragment are retried; any other failure just leaves loadFailed set.
			if(failingUrl.contains("#")) {
				
				String[] split = failingUrl.split("#");
				//直接刷新 url 前半段
				view.loadUrl(split[0]);
				//等待 400 ms 后重新请求
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.loadUrl(failingUrl);
					}
				}, 400L);
			}
		}
	}
	
}
