package cn.brivovia.gamemanager.mine;

import static org.junit.Assert.assertEquals;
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

    /** Job 54: a booked gift arms a check alarm; the check (req 3701) and the show alarm notify. */
    @Test
    public void bookedGiftReminds() throws Exception {
        // DAOs are statics that outlive a test in this JVM: drop reminders that earlier tests left.
        NetGameNotificationDao dao = ServiceLocator.get(NetGameNotificationDao.class);
        for (NetGameNotificationInfo n; (n = dao.getEarliestNotification()) != null; ) {
            dao.deleteNotificationById(n.localId);
        }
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
        assertEquals("/gift/detail.html?sceneId=7002&gameId=1003&pagetype=game_article",
                shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notifications_targert_location"));
    }
}
