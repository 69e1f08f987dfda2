/*
 * Passes page-load progress and titles from the WebView to the browser page. Progress sets the
 * width of a bar view as a share of the WebView's width, and the bar is reset once it is full.
 * Titles are cut down before they are shown in the page header.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.View;
import android.webkit.WebView;

import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProgressChromeClient extends AppWebChromeClient {

	final WebBrowserPage this$Shell;
	// Leading part of a page title, up to the first space, underscore or dash
	private final Pattern titlePattern = Pattern.compile("^([^ _-]*)");
	View progressBar;

	public ProgressChromeClient(WebBrowserPage pShell, View progressBar) {
		super();
		this.this$Shell = pShell;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			// Example: a 720-pixel-wide view at 45 percent gives 720 * 45 / 100 = 324 pixels.
			// Integer division drops any fraction.
			int value = (view.getWidth() * newProgress / 100);
			progressBar.getLayoutParams().width = value;
			progressBar.requestLayout();

			// Value equals the width only at 100 percent. The reset is posted to run later, so the
			// full-width bar is laid out first.
			if (value == view.getWidth()) {
				view.post(new ProgressResetTask(this));
			}
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (title != null) {
			Matcher m = titlePattern.matcher(title);
			// A title of exactly "Not Found" is shown whole. Any other title is cut at its first
			// space, underscore or dash, so "Store_Home" shows as "Store".
			if ("Not Found".equals(title) || !m.find()) {
				this$Shell.title.setText(title);
			} else {
				this$Shell.title.setText(m.group(1));
			}
		}
	}

}
