package cn.brivovia.gamemanager.download;

import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import cn.brivovia.gamemanager.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.gamemanager.system.service.DownloadService;
import stubs.ApiServer;

@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class DbgT3bTest extends DownloadBase {
    void dump(String w) throws Exception {
        DownloadService s = DownloadService.instance;
        StringBuilder b = new StringBuilder("DBG " + w + " file=" + new java.io.File(record(GAME, PKG).extraInfo).length() + " state=" + state(GAME));
        for (String f : new String[] {"downloadTasks", "pendingTasks", "recordsByKey", "queuedRecords"}) {
            java.lang.reflect.Field fl = DownloadService.class.getDeclaredField(f);
            fl.setAccessible(true);
            b.append(" " + f + "=" + fl.get(s));
        }
        System.out.println(b);
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String st = java.util.Arrays.toString(e.getValue());
            if (st.contains("gamemanager") && !st.contains("DbgT3b")) System.out.println("DBG THREAD " + e.getKey().getName() + " " + st.replace(", ", "\n   "));
        }
    }

    @Test
    public void a() throws Exception {
        startMain();
        app.getPreferences().edit().putBoolean("auto_install", false).commit();
        ApiServer.chunkDelayMillis = 150;
        download(GAME, 1);
        until(10000, () -> record(GAME, PKG).downloadedSize > 0);
        BrivoViaClientJSBridge.stopDownloadApp(null, downloadJson(GAME));
        until(5000, () -> state(GAME) == 2);
        ApiServer.chunkDelayMillis = 0;
        BrivoViaClientJSBridge.resumeDownloadApp(null, downloadJson(GAME));
        until(15000, () -> state(GAME) == 3);
        dump("a-end");
    }

    @Test
    public void b() throws Exception {
        startMain();
        app.getPreferences().edit().putBoolean("auto_install", false).commit();
        ApiServer.chunkDelayMillis = 150;
        System.out.println("DBG b start " + state(GAME));
        BrivoViaClientJSBridge.startDownloadApp(null, downloadJson(GAME));
        for (int i = 0; i < 10; i++) { host.run(1000); dump("b-start" + i); }
        ShadowLog.stream = System.out;
        dump("before");
        System.out.println("DBG instance=" + DownloadService.instance + " fg=" + app.isForegroundConnected());
        BrivoViaClientJSBridge.stopDownloadApp(null, downloadJson(GAME));
        until(3000, () -> state(GAME) == 2);
        System.out.println("DBG state=" + state(GAME));
        dump("after");
        host.run(1000);
        dump("after2");
        if (false) for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            System.out.println("DBG THREAD " + e.getKey().getName() + " " + e.getKey().getState());
            for (StackTraceElement s : e.getValue()) System.out.println("    " + s);
        }
        ShadowLog.stream = null;
        ApiServer.chunkDelayMillis = 0;
    }
}
