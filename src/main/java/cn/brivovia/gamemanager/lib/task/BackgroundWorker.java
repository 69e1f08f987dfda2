package cn.brivovia.gamemanager.lib.task;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * One background thread that runs posted tasks one after another, in post order.
 */
public class BackgroundWorker extends HandlerThread {

    private Handler handler;
    private final List<Runnable> pending = new ArrayList<Runnable>();

    public BackgroundWorker() {
        super("BackgroundWorker");
    }

    /**
     * Queues the task; blocks until the thread's looper is ready if it has just started. Tasks
     * posted before start run once it has started.
     */
    public void post(Runnable task) {
        synchronized (this) {
            if (handler == null) {
                if (getState() == State.NEW) {
                    pending.add(task);
                    return;
                }
                handler = new Handler(getLooper());
                for (Runnable queued : pending) {
                    handler.post(queued);
                }
                pending.clear();
            }
        }
        handler.post(task);
    }

    @Override
    protected void onLooperPrepared() {
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(getLooper());
            }
            for (Runnable task : pending) {
                handler.post(task);
            }
            pending.clear();
        }
    }
}
