/*
 * Robolectric tests for the favorites page's games and bookmarks tabs. Each test first seeds a row
 * through a DAO from ServiceLocator, then calls openFavorites, which starts the main activity,
 * opens the favorites page and selects a tab. The page root view it returns is reused by the later
 * helpers, even after a detail page has been opened and closed with back. click climbs from the
 * text to the list row and taps or long-presses it; deleteChecked then removes the checked rows
 * and confirms.
 */
package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gamemanager.model.db.BookmarkDao;
import cn.brivovia.gamemanager.model.db.FavoriteDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.FavoriteGameInfo;

/**
 * Extends AppTest directly, so HomeBase's Wi-Fi-and-card setup and its web view shadow do not
 * apply here.
 */
public class FavoritesTest extends AppTest {
    private MainActivity main;

    private View openFavorites(int tab) throws Exception {
        main = startMain();
        // The menu entry is found in the activity's view tree and clicked without opening the
        // sliding menu first.
        main.findViewById(R.id.favorite_lv).performClick();
        run(1000);
        main.findViewById(tab).performClick();
        run(1000);
        return main.getCurrentPage().getRootView();
    }

    /** Clicks the list row that shows the text (long: a long press), returns the list. */
    private ListView click(View root, String text, boolean longPress) {
        // The text is the assert message, so a missing row names itself in the failure.
        View row = Js.find(root, text);
        assertNotNull(text, row);
        // Climbs until the view is a direct child of a ListView, because that row is what the
        // list's position lookup and click methods take.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // The adapter position is passed as both the position and the id.
        int pos = list.getPositionForView(row);
        if (longPress) {
            // A long press calls the listener directly, since performItemClick covers only plain
            // taps.
            list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
        } else {
            list.performItemClick(row, pos, pos);
        }
        run(500);
        return list;
    }

    /** Deletes the checked rows through the edit panel's button and the confirm dialog. */
    private void deleteChecked(View root, int button) {
        root.findViewById(button).performClick();
        run(300);
        // The confirm dialog is answered with its 确定 button.
        Js.clickInDialog("确定");
        run(1000);
    }

    private String page() {
        return main.getCurrentPage().getClass().getSimpleName();
    }

    /** A favorite game opens its detail page; a long press and delete drop it. */
    @Test
    public void favoriteGameOpensAndDeletes() throws Exception {
        FavoriteDao dao = ServiceLocator.get(FavoriteDao.class);
        dao.addFavorite(new FavoriteGameInfo(1002, "Puzzle Garden", "1.0", 1,
                "/game/detail.html?pageType=game_detail&gameId=1002", "", "", "", 0, 0, ""));
        View root = openFavorites(R.id.rbFavoriteGames);
        click(root, "Puzzle Garden", false);
        // Only the class-name prefix is checked, because more than one game detail page class
        // exists (GameDetailPage2 elsewhere).
        assertTrue(page(), page().startsWith("GameDetailPage"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(500);
        assertEquals("FavoritePage", page());
        // The root saved before opening the detail page still belongs to the favorites page after
        // back.
        ListView list = click(root, "Puzzle Garden", true);
        deleteChecked(root, R.id.btnDeleteFavorites);
        assertFalse(dao.isFavorite(1002));
        // The last one gone: the list is empty and says so.
        assertEquals(0, list.getAdapter().getCount());
        // The empty notice sits beside the list in its parent, not inside the list.
        assertTrue(((View) list.getParent()).findViewById(R.id.tvEmptyListNotice3).isShown());
    }

    /** A bookmark opens its page in the forum page; a long press and delete drop it. */
    @Test
    public void bookmarkOpensAndDeletes() throws Exception {
        BookmarkDao dao = ServiceLocator.get(BookmarkDao.class);
        String url = "http://127.0.0.1:18080/tclient/gobbs.html?gid=1001";
        dao.addBookmark("Raider's forum", url);
        View root = openFavorites(R.id.rbFavoriteBookmarks);
        click(root, "Raider's forum", false);
        // A bookmark opens its URL in the forum page, not a plain browser page.
        assertEquals("ForumPage", page());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(500);
        click(root, "Raider's forum", true);
        deleteChecked(root, R.id.btnDeleteBookmarks);
        assertFalse(dao.isBookmarked(url));
    }
}
