/*
 * Exercises the followed-games page opened from the side menu. Games are followed through a Js
 * tab, and rows are found by game name, then opened, deleted, or unfollowed from the long-press
 * edit panel. Each removal is checked both in InterestedGameDao and in the list. Other tests check
 * that a delete on a game already unfollowed adds no toast, and that a follow made while the page
 * shows adds its row. The helpers build follow arguments, climb from a text to its list row, and
 * accept the confirm dialog.
 */
package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.model.db.InterestedGameDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;

public class FollowedPageTest extends AppTest {

    /**
     * Builds followApp arguments with no callbackId, so these follows leave no callback to read;
     * for example, game(1003, "Turbo Lanes") puts gameId 1003 and the name under gameInfo.base.
     */
    private static String game(int id, String name) {
        return "{\"gameInfo\":{\"base\":{\"gameId\":" + id + ",\"gameName\":\"" + name + "\"}}}";
    }

    /**
     * Climbs from the first shown text that starts with name to the view whose parent is a
     * ListView. It returns null when no shown text matches, which the tests use to prove a row is
     * gone.
     */
    private View row(View root, String name) {
        View row = Js.find(root, name);
        while (row != null && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Between short runs, clicks the dialog button whose text matches exactly through
     * Js.clickInDialog, which throws an AssertionError if no showing dialog has that button.
     */
    private void confirm() {
        run(300);
        Js.clickInDialog("确定");
        run(1500);
    }

    /** Followed games are listed; one opens its detail, its delete and the edit panel unfollow. */
    @Test
    public void followedGamesOpenAndUnfollow() throws Exception {
        Js js = new Js(app);
        js.call("followApp", game(1003, "Turbo Lanes"));
        js.call("followApp", game(1004, "Kingdom Cards"));
        run(1000);
        MainActivity main = startMain();
        main.findViewById(R.id.my_follow_lv).performClick();
        run(1500);
        View root = main.getCurrentPage().getRootView();
        View turbo = row(root, "Turbo Lanes");
        assertNotNull(turbo);
        ListView list = (ListView) turbo.getParent();
        list.performItemClick(turbo, list.getPositionForView(turbo), 0);
        run(500);
        assertTrue(main.getCurrentPage().getClass().getSimpleName().startsWith("GameDetailPage"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(500);

        row(root, "Turbo Lanes").findViewById(R.id.btnItemDelete).performClick();
        confirm();
        InterestedGameDao dao = ServiceLocator.get(InterestedGameDao.class);
        assertFalse(dao.isInterested(1003));
        assertNull(row(root, "Turbo Lanes"));

        View kingdom = row(root, "Kingdom Cards");
        list.getOnItemLongClickListener().onItemLongClick(list, kingdom, list.getPositionForView(kingdom), 0);
        run(300);
        root.findViewById(R.id.btnCancelFollow).performClick();
        confirm();
        assertFalse(dao.isInterested(1004));
        assertNull(row(root, "Kingdom Cards"));
    }

    /** A delete that finds the game no longer followed (unfollowed elsewhere) reports no success. */
    @Test
    public void failedUnfollowShowsNoSuccess() throws Exception {
        new Js(app).call("followApp", game(1003, "Turbo Lanes"));
        run(1000);
        MainActivity main = startMain();
        main.findViewById(R.id.my_follow_lv).performClick();
        run(1500);
        View root = main.getCurrentPage().getRootView();
        ServiceLocator.get(InterestedGameDao.class).deleteInterestedGame(1003);
        // The toast count is taken before the delete, so the final assertion proves the failed
        // unfollow showed no new toast.
        int toasts = shadowOf(app).getShownToasts().size();
        row(root, "Turbo Lanes").findViewById(R.id.btnItemDelete).performClick();
        confirm();
        assertEquals(toasts, shadowOf(app).getShownToasts().size());
    }

    /** A game followed while the page shows (FOLLOW from a page) joins its list. */
    @Test
    public void followWhileShownJoinsList() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.my_follow_lv).performClick();
        run(1500);
        View root = main.getCurrentPage().getRootView();
        assertNull(row(root, "Cloud Tavern"));
        new Js(app).call("followApp", game(1005, "Cloud Tavern"));
        run(1500);
        assertNotNull(row(root, "Cloud Tavern"));
    }
}
