/*
 * Drives the follow bridge methods through a Js tab and checks each one against InterestedGameDao.
 * The follow's callback 7 reports success and the DAO marks game 501. isFollowApp answers "true",
 * and the list callback 8 carries the game's package name. After the unfollow, the DAO no longer
 * has the game and isFollowApp returns an empty string.
 */
package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.model.db.InterestedGameDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;

public class FollowTest extends AppTest {

    /** A page follows a game, asks about it, lists it, then unfollows it. */
    @Test
    public void followAndUnfollowFromPage() {
        Js page = new Js(app);
        InterestedGameDao dao = ServiceLocator.getService(InterestedGameDao.class);
        page.call("followApp", "{\"callbackId\":7,\"gameInfo\":{\"base\":{\"gameId\":501,\"gameName\":\"Sky\"},"
                + "\"pkg\":{\"apk\":{\"pkgName\":\"com.sky.game\"}}}}");
        run(1000);
        assertTrue(dao.isInterested(501));
        assertTrue(page.callback("7").contains("\"result\":true"));
        // isFollowApp is read from call()'s return value, which comes from the prompt result
        // rather than from a callback script, so no wait comes before it.
        assertEquals("true", page.call("isFollowApp", "{\"gameInfo\":{\"key\":{\"gameId\":501}}}"));
        page.call("getFollowApps", "{\"callbackId\":8}");
        run(1000);
        assertNotNull(page.callback("8"));
        assertTrue(page.callback("8"), page.callback("8").contains("com.sky.game"));
        page.call("unfollowApp", "{\"callbackId\":9,\"gameInfo\":{\"key\":{\"gameId\":501}}}");
        run(1000);
        assertTrue(!dao.isInterested(501));
        assertEquals("", page.call("isFollowApp", "{\"gameInfo\":{\"key\":{\"gameId\":501}}}"));
    }
}
