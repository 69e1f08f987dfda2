/*
 * Starts MainActivity through the AppTest host and checks how the main screen reacts to state it
 * is given. Cases cover the first-run recommendation dialog with and without Wi-Fi, intents that
 * ask for a page, and exit confirmation from BACK and from settings. A final case switches and
 * pops pages through the message pump and BusinessUtil. Asynchronous work is let through with
 * run(ms) before each check, and preferences that change startup behaviour are set before
 * startMain.
 */
package cn.brivovia.gamemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.biz.gamedetail.RecommendDialog;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

/** The main screen's dialog, intent entries, exit and page switching. */
public class MainScreenTest extends AppTest {


    /** On Wi-Fi the first-run recommendation is fetched and shown over the main page. */
    @Test
    public void recommendationShownOnWifi() throws Exception {
        // The active network is made a connected Wi-Fi network, the condition for fetching the
        // recommendation.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clearing the shown flag makes checkRecommendData treat this as the first run.
        app.getPreferences().edit().remove("recommend_is_showed").commit();
        app.checkRecommendData();
        run(5000);
        // The saved reply must be a JSON array of objects, beginning "[{".
        assertTrue(app.getPreferences().getString("recommend_jsonarray_data", "").startsWith("[{"));
        MainActivity main = startMain();
        // The recommendation is the current page as soon as the activity starts; skip must remove
        // it.
        assertTrue(main.getCurrentPage() instanceof RecommendDialog);
        main.getCurrentPage().getRootView().findViewById(R.id.btn_skip).performClick();
        run(500);
        assertFalse(main.getCurrentPage() instanceof RecommendDialog);
    }

    /** Off Wi-Fi nothing is fetched and the recommendation counts as shown. */
    @Test
    public void noRecommendationOffWifi() throws Exception {
        // No Wi-Fi network is set here, unlike the case above.
        app.getPreferences().edit().remove("recommend_is_showed").commit();
        app.checkRecommendData();
        run(3000);
        // Without Wi-Fi the flag is still set, so the recommendation is not tried again, and no
        // data is saved.
        assertTrue(app.getPreferences().getBoolean("recommend_is_showed", false));
        assertEquals("", app.getPreferences().getString("recommend_jsonarray_data", ""));
    }

    /** An intent asking for a page opens it. */
    @Test
    public void intentOpensPage() throws Exception {
        startMain();
        // The page is named by the PageId ordinal; the request extra marks the intent as a jump to
        // a page.
        Intent i = new Intent(app, MainActivity.class).putExtra("request", "request_jump_to_page")
                .putExtra("page_id", PageId.PAGE_ID_ABOUT.ordinal()).putExtra("show_in_main", true);
        // Launched after startMain, and the host returns the activity that ends up shown.
        MainActivity main = (MainActivity) host.launch(i);
        run(1000);
        assertEquals("AboutPage", main.getCurrentPage().getClass().getSimpleName());
    }

    /** BACK on the main page asks to exit; confirming finishes the activity. */
    @Test
    public void backAsksToExit() throws Exception {
        MainActivity main = startMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // messageBoxBtn1 confirms, and the activity must then be finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn1).performClick();
        assertTrue(main.isFinishing());
    }

    /** Settings' exit with a download running offers to keep downloading. */
    @Test
    public void settingsExitWithDownloadAsksToKeepIt() throws Exception {
        // The start's version check would ask in the same message box; the user has turned it off.
        app.getPreferences().edit().putBoolean("auto_check_new_version", false).commit();
        MainActivity main = startMain();
        DownloadDao dao = ServiceLocator.get(DownloadDao.class);
        DownloadRecord r = new DownloadRecord();
        r.gameId = 1001;
        r.packageName = "com.brivovia.starraiders";
        // Saved and then updated, so the DAO holds an unfinished download for game 1001 when
        // settings' exit checks for one.
        dao.saveAppRecord(r);
        dao.updateAppRecord(1001, r.packageName, 10, 100, 1);
        // Opens the settings page through the message pump, the same way pagesSwitchAndPop opens
        // feedback.
        app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SETTINGS_PAGE, true), 3);
        run(1000);
        main.getCurrentPage().getRootView().findViewById(R.id.btnExit).performClick();
        run(500);
        Dialog exit = ShadowDialog.getLatestDialog();
        // The keep-downloading checkbox appears only because the download record exists.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.checkboxwrapper).getVisibility());
        exit.findViewById(R.id.messageBoxBtn1).performClick();
        assertTrue(main.isFinishing());
    }

    /** SWITCH_PAGE and switchToPage open pages, POP_PAGE and BACK return to the main page. */
    @Test
    public void pagesSwitchAndPop() throws Exception {
        MainActivity main = startMain();
        // The home page instance is kept so later checks can compare it by identity.
        BaseWebPage home = main.getCurrentPage();
        app.getMessagePump().sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_FEEDBACK, true), 3);
        run(1000);
        assertEquals("FeedbackPage", main.getCurrentPage().getClass().getSimpleName());
        app.getMessagePump().sendMessageArg1(MessageType.POP_PAGE, null, 3);
        run(1000);
        // POP_PAGE returns to the very same page object, not a new home page.
        assertSame(home, main.getCurrentPage());
        // Pages can also be opened by name, here "about".
        BusinessUtil.switchToPage("about", null, null);
        run(1000);
        assertEquals("AboutPage", main.getCurrentPage().getClass().getSimpleName());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // BACK is handled synchronously: no run() is needed before the home page is current again.
        assertSame(home, main.getCurrentPage());
    }
}
