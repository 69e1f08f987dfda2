package cn.brivovia.gamemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.LaunchMarketActivity;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.activity.MessageBoxActivity;

/** Jobs 13 and 14: app-store links and the system dialogs open the app's own pages. */
public class SystemEntryTest extends AppTest {

    private String pageAfter(Intent intent) throws Exception {
        startMain();
        host.launch(intent);
        Activity shown = run(4000);
        return ((MainActivity) shown).getCurrentPage().getClass().getSimpleName();
    }

    /** Job 13: a store details link of a known game opens its detail page. */
    @Test
    public void marketDetailsOpensGameDetail() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brivovia.starraiders"))
                .setClass(app, LaunchMarketActivity.class);
        assertEquals("GameDetailPage2", pageAfter(i));
    }

    /** Job 13: a store search link opens the search results. */
    @Test
    public void marketSearchOpensSearch() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=star"))
                .setClass(app, LaunchMarketActivity.class);
        assertEquals("SearchWebPage", pageAfter(i));
    }

    /** Job 13: a store link the app can't answer opens the store's web page in the forum page. */
    @Test
    public void otherMarketLinkOpensStorePage() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Someone"))
                .setClass(app, LaunchMarketActivity.class);
        assertEquals("ForumPage", pageAfter(i));
    }

    /** Job 14: the silent-install dialog stores the user's choice. */
    @Test
    public void silentInstallDialogStoresChoice() throws Exception {
        host.launch(new Intent(app, MessageBoxActivity.class).putExtra("dialog_id", 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn2).performClick();
        assertTrue(app.getPreferences().getBoolean("silent_install", false));
    }

    /** Job 14: the framework-package dialog's detail button opens the game detail page. */
    @Test
    public void frameworkDialogOpensDetail() throws Exception {
        startMain();
        host.launch(new Intent(app, MessageBoxActivity.class).putExtra("dialog_id", 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn1).performClick();
        Activity shown = run(3000);
        assertEquals("GameDetailPage2", ((MainActivity) shown).getCurrentPage().getClass().getSimpleName());
    }
}
