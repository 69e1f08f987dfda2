package cn.brivovia.gamemanager.mine;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Web views as Robolectric has them, keeping every URL loaded (the last one is often an event script). */
@Implements(WebView.class)
public class Loads extends ShadowWebView {
    static final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }

    /** The last page URL loaded that contains the text, or null. */
    static String last(String text) {
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (urls.get(i).contains(text) && !urls.get(i).startsWith("javascript:")) {
                return urls.get(i);
            }
        }
        return null;
    }
}
