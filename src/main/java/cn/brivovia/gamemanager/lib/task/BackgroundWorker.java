package cn.brivovia.gamemanager.lib.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread that runs posted tasks one after another, in post order.
 */
public class BackgroundWorker extends HandlerThread {

    private Handler handler;

    public BackgroundWorker() {
        super("BackgroundWorker");
    }

    /** Queues the task; blocks until the thread's looper is ready if it has just started. */
    public void post(Runnable task) {
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(getLooper());
            }
        }
        handler.post(task);
    }
}
