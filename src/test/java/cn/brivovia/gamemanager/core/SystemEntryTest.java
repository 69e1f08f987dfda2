package cn.brivovia.gamemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.LaunchMarketActivity;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.activity.MessageBoxActivity;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;

/** App-store links and the system dialogs open the app's own pages. */
public class SystemEntryTest extends AppTest {

    private BaseWebPage pageAfter(Intent intent) throws Exception {
        startMain();
        host.launch(intent);
        Activity shown = run(4000);
        return ((MainActivity) shown).getCurrentPage();
    }

    /** The detail page's URL, which names the game it shows. */
    private static String detailUrl(BaseWebPage page) {
        assertEquals("GameDetailPage2", page.getClass().getSimpleName());
        return ReflectionHelpers.getField(page, "pageUrl");
    }

    /** A store details link of a known game opens its detail page. */
    @Test
    public void marketDetailsOpensGameDetail() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brivovia.starraiders"))
                .setClass(app, LaunchMarketActivity.class);
        String url = detailUrl(pageAfter(i));
        assertTrue(url, url.matches(".*[?&]gameId=1001(&.*)?"));
    }

    /** A store search link opens the search results. */
    @Test
    public void marketSearchOpensSearch() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=star"))
                .setClass(app, LaunchMarketActivity.class);
        BaseWebPage page = pageAfter(i);
        assertEquals("SearchWebPage", page.getClass().getSimpleName());
        TextView title = page.getRootView().findViewById(R.id.tvHeaderBarTitle);
        assertEquals("搜索:star", title.getText().toString());
    }

    /** A store link the app can't answer opens the store's web page in the forum page. */
    @Test
    public void otherMarketLinkOpensStorePage() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Someone"))
                .setClass(app, LaunchMarketActivity.class);
        assertEquals("ForumPage", pageAfter(i).getClass().getSimpleName());
    }

    /** The silent-install dialog stores the user's choice. */
    @Test
    public void silentInstallDialogStoresChoice() throws Exception {
        host.launch(new Intent(app, MessageBoxActivity.class).putExtra("dialog_id", 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn2).performClick();
        assertTrue(app.getPreferences().getBoolean("silent_install", false));
    }

    /** The framework-package dialog's detail button opens the game detail page. */
    @Test
    public void frameworkDialogOpensDetail() throws Exception {
        startMain();
        host.launch(new Intent(app, MessageBoxActivity.class).putExtra("dialog_id", 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn1).performClick();
        Activity shown = run(3000);
        String url = detailUrl(((MainActivity) shown).getCurrentPage());
        assertTrue(url, url.endsWith("?gid=504484"));
    }
}
