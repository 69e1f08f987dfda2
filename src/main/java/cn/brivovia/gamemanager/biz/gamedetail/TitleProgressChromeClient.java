/*
 * Reports a ForumPage's load progress as the width of a bar and shortens received titles for the
 * header.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.view.View;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.brivovia.gamemanager.biz.base.browser.AppWebChromeClient;

class TitleProgressChromeClient extends AppWebChromeClient {
    final ForumPage host;
    View progressBar;
    private final Pattern titlePattern = Pattern.compile("^([^ _-]*)");

    public TitleProgressChromeClient(ForumPage paramSingleTabPage, View paramView) {
        this.host = paramSingleTabPage;
        this.progressBar = paramView;
    }

    @Override
    public void onProgressChanged(WebView paramWebView, int paramInt) {
        // Runs only when a bar exists and is VISIBLE (0).
        if ((this.progressBar == null) || (this.progressBar.getVisibility() != 0)) {
            return;
        }
        // The width scales with the view: 45% of a 720 px view gives 324 px. At 100% the two
        // widths match and a reset to zero is posted.
        paramInt = paramWebView.getWidth() * paramInt / 100;
        this.progressBar.getLayoutParams().width = paramInt;
        this.progressBar.requestLayout();
        if (paramInt == paramWebView.getWidth()) {
            paramWebView.post(new ResetProgressTask(this));
        }
    }

    @Override
    public void onReceivedTitle(WebView paramWebView, String paramString) {
        super.onReceivedTitle(paramWebView, paramString);
        if (paramString == null) {
            return;
        }
        Matcher localMatcher = this.titlePattern.matcher(paramString);
        // The regex keeps the text before the first space, underscore or hyphen, so "Forum - Home"
        // becomes "Forum"; "Not Found" is shown whole.
        if (("Not Found".equals(paramString)) || (!localMatcher.find())) {
            this.host.titleView.setText(paramString);
            return;
        }
        this.host.titleView.setText(localMatcher.group(1));
    }
}
