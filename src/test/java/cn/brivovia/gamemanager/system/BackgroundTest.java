package cn.brivovia.gamemanager.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.module.ipc.ForegroundMessenger;
import cn.brivovia.gamemanager.module.ipc.IMainService;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.system.service.NotificationsPushService;
import stubs.ApiServer;

/** Runtime receivers, the stat provider, IPC to the background side, stats upload. */
public class BackgroundTest extends AppTest {
    private MessageListener listener;
    private static final Uri STAT = Uri.parse("content://cn.brivovia.gamemanager.privider/stat");

    private int statRows() {
        try (Cursor c = app.getContentResolver().query(STAT, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The provider stores, finds and deletes stat rows; other paths are refused. */
    @Test
    public void providerKeepsStatRows() {
        ContentValues v = new ContentValues();
        v.put("data", new byte[] {1, 2});
        v.put("priority", 3);
        Uri row = app.getContentResolver().insert(STAT, v);
        assertNotNull(row);
        int before = statRows();
        assertEquals(1, app.getContentResolver().delete(STAT, "_id=?", new String[] {row.getLastPathSegment()}));
        assertEquals(before - 1, statRows());
        try {
            app.getContentResolver().query(Uri.withAppendedPath(STAT, "x/y"), null, null, null, null);
            throw new AssertionError("unknown path accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A counted stat is stored in the stat table, then uploaded to /stat.html and removed. */
    @Test
    public void statsAreStoredThenUploaded() throws Exception {
        StatReporter.getInstance().countStatAndFlush("t6_job`93`1`", true);
        assertTrue(statRows() > 0);
        // The StatSender thread does this every few minutes.
        Method send = StatReporter.class.getSuperclass().getDeclaredMethod("sendStatsByPriority", int.class);
        send.setAccessible(true);
        send.invoke(StatReporter.getInstance(), 1);
        assertEquals(Integer.valueOf(1), ApiServer.stats().get("t6_job`93`1`"));
        assertEquals(0, statRows());
    }

    /** Foreground messages reach the back side's handler; IMainService serves prefs. */
    @Test
    public void foregroundMessagesReachBackSide() throws Exception {
        startMain();
        ForegroundMessenger fm = app.getForegroundMessenger();
        // The Host answers the start-up bind; the 10002 handshake follows on the main looper.
        for (int i = 0; i < 40 && (int) ReflectionHelpers.getField(fm, "connectionState") != 1; i++) {
            host.run(250);
        }
        IMainService remote = ForegroundMessenger.getRemoteService();
        remote.putString2("t6_key", "v92");
        assertEquals("v92", app.getPreferences().getString("t6_key", null));
        assertEquals("v92", remote.getString2("t6_key", null));
        fm.sendIntegerList(40001, new ArrayList<>(Arrays.asList(5, 6)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded;
        do { // other services the app starts meanwhile are passed over
            forwarded = shadowOf(app).getNextStartedService();
        } while (!NotificationsPushService.class.getName().equals(forwarded.getComponent().getClassName()));
        assertEquals("cn.brivovia.gamemanager.notifications.showNetGameGift", forwarded.getAction());
        assertEquals(1, forwarded.getIntExtra("NotificationType", -1));
        assertEquals(Arrays.asList(5, 6), forwarded.getIntegerArrayListExtra("_Ids"));
    }

    /** The registered connectivity receiver tells the message centre the network state. */
    @Test
    public void networkReceiverPostsState() {
        List<PooledMessage> got = new CopyOnWriteArrayList<>();
        listener = m -> got.add(m); // the pump holds its listeners weakly
        app.getMessagePump().addListener(MessageType.NETWORK_STATE_CHANGED, listener);
        host.run(500); // the host's background process registers its receivers
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        host.run(500);
        assertTrue(got.size() > 0);
    }
}
