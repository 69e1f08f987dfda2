/*
 * Covers gift reminders driven by alarms named under the prefix P. A subscribeGift call through a
 * Js tab leaves a reminder in NetGameNotificationDao and arms the GetGiftInfoNotification alarm,
 * whose _id extra holds a reminder's localId; firing that alarm runs the check. One test plants a
 * reminder whose gift the check no longer returns, and sees it deleted, no notification shown, and
 * the alarm re-armed for the booked gift. The other fires the check and then the show alarm, and
 * reads the single notification.
 */
package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.model.db.NetGameNotificationDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.NetGameNotificationInfo;

public class GiftReminderTest extends AppTest {
    private static final String P = "cn.brivovia.gamemanager.notifications.";

    /** A reminder whose gift the check (req 3701) no longer returns is dropped; the next one is armed. */
    @Test
    public void withdrawnGiftReminderIsDropped() throws Exception {
        NetGameNotificationDao dao = ServiceLocator.get(NetGameNotificationDao.class);
        NetGameNotificationInfo gone = new NetGameNotificationInfo();
        gone.targetId = 7999;
        gone.gameId = 1003;
        // Set an hour in the future. The assertion after the subscribe proves that this planted
        // reminder, not the booked one, is the one the alarm is armed for.
        gone.giftTime = System.currentTimeMillis() + 3600000;
        dao.insertNotification(gone);
        startMain();
        new Js(app).call("subscribeGift", "{\"callbackId\":1,\"giftInfo\":{\"sceneId\":\"7002\",\"gameId\":1003,\"name\":\"Turbo\"}}");
        run(2000);
        assertEquals(dao.getNotification(7999, 0).localId, Alarms.intent(P + "GetGiftInfoNotification").getIntExtra("_id", 0));
        Alarms.fire(P + "GetGiftInfoNotification");
        run(2000);
        assertNull(dao.getNotification(7999, 0));
        assertEquals(dao.getNotification(7002, 0).localId, Alarms.intent(P + "GetGiftInfoNotification").getIntExtra("_id", 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    /** A booked gift arms a check alarm; the check (req 3701) and the show alarm notify. */
    @Test
    public void bookedGiftReminds() throws Exception {
        startMain();
        Js page = new Js(app);
        page.call("subscribeGift", "{\"callbackId\":1,\"giftInfo\":{\"sceneId\":\"7002\",\"gameId\":1003,\"name\":\"Turbo\"}}");
        run(2000);
        Alarms.fire(P + "GetGiftInfoNotification");
        run(2000);
        Alarms.fire(P + "showNotification");
        run(2000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Turbo nitro bundle", String.valueOf(n.tickerText));
        // The content intent carries the gift detail path built from the sceneId 7002 and gameId
        // 1003 sent in subscribeGift.
        assertEquals("/gift/detail.html?sceneId=7002&gameId=1003&pagetype=game_article",
                shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notifications_targert_location"));
    }
}
