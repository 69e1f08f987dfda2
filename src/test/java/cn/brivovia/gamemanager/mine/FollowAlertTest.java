/*
 * Checks that following a game from a page ends, through two alarms fired in turn, in exactly one
 * notification whose ticker names that game. The push-service start broadcast is sent first, since
 * that service sets the alarms. The follow goes in through the Js bridge tab. Then the
 * followed-games alarm is fired, and then the show alarm, each with a wait after it.
 */
package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import cn.brivovia.gamemanager.AppTest;

public class FollowAlertTest extends AppTest {
    /**
     * Prefix shared by the start broadcast's action and both alarm names; for example, P +
     * "showNotification" is the show alarm.
     */
    private static final String P = "cn.brivovia.gamemanager.notifications.";

    /** The followed-games alarm posts the follows (req 3501); an event's time alarm notifies. */
    @Test
    public void followedGameEventNotifies() throws Exception {
        startMain();
        // InstalledGameManager's start broadcast for the push service, which sets the alarms.
        app.sendBroadcast(new Intent(P + "push.start.service"));
        Js page = new Js(app);
        page.call("followApp", "{\"gameInfo\":{\"base\":{\"gameId\":1004,\"gameName\":\"Kingdom Cards\"}}}");
        run(1000);
        Alarms.fire(P + "showNetGameNotification");
        run(2000);
        Alarms.fire(P + "showNotification");
        run(2000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Kingdom Cards open test", String.valueOf(n.tickerText));
    }
}
