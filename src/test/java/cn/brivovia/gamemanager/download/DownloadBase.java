package cn.brivovia.gamemanager.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.function.BooleanSupplier;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.brivovia.gamemanager.AppTest;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

/** Device set up for downloads (Wi-Fi, a mounted card with room) and the game's download JSON. */
public abstract class DownloadBase extends AppTest {
    static final int GAME = 1002;
    static final String PKG = "com.brivovia.puzzlegarden";

    @Before
    public void device() {
        wifiAndCard();
        // The DAO (a static of ServiceLocator) outlives the test: earlier tests' rows go.
        for (int id : new int[] {GAME, 1001}) {
            dao().deleteAppRecord(id, pkg(id));
            dao().deletePacketRecord(id);
        }
    }

    static DownloadDao dao() {
        return (DownloadDao) ServiceLocator.get(DownloadDao.class);
    }

    void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The download JSON the game's detail page hands to the bridge. */
    static JSONObject downloadJson(int gameId) throws Exception {
        return h5("game/detail", "{\"gameId\":" + gameId + "}").getJSONObject("download");
    }

    /** Starts the game's download from the bridge and waits until its row is in the given state. */
    DownloadRecord download(int gameId, int state) throws Exception {
        BrivoViaClientJSBridge.startDownloadApp(null, downloadJson(gameId));
        until(20000, () -> state(gameId) == state);
        return record(gameId, pkg(gameId));
    }

    static String pkg(int gameId) {
        return gameId == GAME ? PKG : "com.brivovia.starraiders";
    }

    static int state(int gameId) {
        DownloadRecord r = record(gameId, pkg(gameId));
        return r == null ? -1 : r.retryCount;
    }

    /** The game's download notification, inflated as the status bar shows it; null if none. */
    View notification(int gameId) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(BusinessUtil.combineIdAndKey(gameId, pkg(gameId)).hashCode());
        return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    /** The first view under root showing the text, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static DownloadRecord record(int gameId, String pkg) {
        return dao().getAppRecord(gameId, pkg);
    }

    /** Runs the app until the condition holds (at most the given time); returns the condition. */
    boolean until(long millis, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return cond.getAsBoolean();
    }
}
