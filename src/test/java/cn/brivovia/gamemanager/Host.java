package cn.brivovia.gamemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import cn.brivovia.gamemanager.app.BackgroundProcess;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;

/**
 * The host's part that Robolectric leaves to its caller: it runs the services the app starts or
 * binds (and ends those it stops), follows the activities it starts, and turns the main looper
 * while background threads work.
 */
public final class Host {
    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    public Activity activity;
    /** Started activity intents for other apps (installer, launcher, uninstaller), in order. */
    public final List<Intent> external = new ArrayList<>();

    public Host(Application app) {
        this.app = app;
        // The bind gets the background process's binder; BackProcMessenger's handshake runs once
        // the bind's own intent is seen (see runServices).
        ComponentName name = new ComponentName(app, BackProcMessenger.class);
        IBinder binder = new BackgroundProcess.Binder();
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // A bind made while the Application started was answered (with no binder, on the main
        // looper) before this binder was set; this answer is posted after that one.
        Handler main = new Handler(Looper.getMainLooper());
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            main.post(() -> c.onServiceConnected(name, binder));
        }
        BackgroundProcess.start((BrivoViaClientApplication) app);
    }

    /** Runs services and the main looper for the given time. */
    public Host run(long millis) {
        long start = System.currentTimeMillis();
        long last = start;
        do {
            runServices();
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        } while (System.currentTimeMillis() - start < millis);
        return this;
    }

    /** Starts the activity for the intent, as the launcher does. */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        return activity;
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                external.add(next);
                continue;
            }
            try {
                launch(next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service s = service(name, intent);
            if (s instanceof BackProcMessenger) {
                s.onBind(intent);
            } else {
                s.onStartCommand(intent, 0, ++startId);
            }
        }
        // The services it runs are the ones ActivityManager lists as running.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private Service service(String name, Intent intent) {
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                c = Robolectric.buildService(cls, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, c);
        }
        return c.get();
    }
}
