package cn.brivovia.gamemanager.system.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.assistant.AssistantTracker;
import cn.brivovia.gamemanager.biz.base.timer.Tracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While the push service runs, looks at the foreground app at the trackers' interval and tells
 * each tracker when it changes: reportText(current package, previous package, activity class).
 * A tracker's items are packages it is not told about. The assistant tracker shows its button over
 * an installed game (unless the user turned the assistant off) and hides it elsewhere.
 */
public class PushScheduler implements Runnable {
    static final List<Tracker> trackers = new CopyOnWriteArrayList<Tracker>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String lastPackage;

    public PushScheduler(Context context) {
        this.context = context;
    }

    /**
     * Adds the tracker, or restarts its timer if it is already there.
     */
    public static void schedule(Tracker tracker) {
        tracker.restartTimer();
        addTracker(tracker);
    }

    public static void addTracker(Tracker tracker) {
        if (!trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    public void start() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        long interval = 1000;
        ComponentName top = getTopActivity();
        String current = top != null ? top.getPackageName() : null;
        boolean changed = current != null && !current.equals(lastPackage);
        for (Tracker tracker : trackers) {
            interval = Math.min(interval, tracker.getInterval());
            List items = tracker.getItems();
            if (!changed || (items != null && items.contains(current))) {
                continue;
            }
            tracker.reportText(current, lastPackage, top.getClassName());
            if (tracker instanceof AssistantTracker) {
                BrivoViaClientApplication app = BrivoViaClientApplication.instance();
                if (app.getPreferences().getBoolean("pref_show_assistant", true)
                        && app.getUpgradeAppManager().getInstalledGame(current) != null) {
                    ((AssistantTracker) tracker).showButton(current);
                } else {
                    ((AssistantTracker) tracker).hideButton();
                }
            }
        }
        if (changed) {
            lastPackage = current;
        }
        handler.postDelayed(this, interval);
    }

    private ComponentName getTopActivity() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
