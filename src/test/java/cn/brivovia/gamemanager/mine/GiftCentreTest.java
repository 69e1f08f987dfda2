/*
 * Opens the gift centre from the main screen's "my gifts" entry and checks, through the URLs
 * recorded by the Loads shadow, that each pager tab loads a template file that exists on disk.
 * loaded searches those URLs for a tab, and assertTemplate turns the URL into a file path.
 */
package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.activity.MainActivity;

@Config(shadows = Loads.class)
public class GiftCentreTest extends AppTest {

    /** The last URL loaded for gift tab n (gift-n.html, or its mapped gift.html?tab=n). */
    private static String loaded(int n) {
        // Searching from the end returns the newest load for tab n.
        for (int i = Loads.urls.size() - 1; i >= 0; i--) {
            String u = Loads.urls.get(i);
            if (u.contains("/gift-" + n + ".html") || u.contains("/gift.html?tab=" + n)) {
                return u;
            }
        }
        return null;
    }

    private static void assertTemplate(String url) {
        assertNotNull(url);
        int q = url.indexOf('?');
        assertTrue(url, new File(url.substring("file://".length(), q < 0 ? url.length() : q)).isFile());
    }

    /** The menu's "my gifts" opens the gift centre on tab 4; each tab loads its own template. */
    @Test
    public void giftTabsLoadTheirPages() throws Exception {
        // Loads.urls is static and keeps entries across tests, so it is emptied first.
        Loads.urls.clear();
        MainActivity main = startMain();
        main.findViewById(R.id.my_gift_lv).performClick();
        run(1000);
        assertEquals("GiftPage", main.getCurrentPage().getClass().getSimpleName());
        View root = main.getCurrentPage().getRootView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
        // Pager indices are one below tab numbers: index 3 is tab 4, and button i shows tab i+1.
        assertEquals(3, pager.getCurrentItem());
        assertTemplate(loaded(4));
        int[] buttons = {R.id.rbButton0, R.id.rbButton1, R.id.rbButton2};
        for (int i = 0; i < buttons.length; i++) {
            root.findViewById(buttons[i]).performClick();
            run(500);
            assertEquals(i, pager.getCurrentItem());
            assertTemplate(loaded(i + 1));
        }
    }
}
