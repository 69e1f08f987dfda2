package cn.brivovia.gamemanager.lib.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared background pool or posts them to the main (UI) thread.
 * The execute/run... names go to the pool; the post/runOnUiThread names go to the main thread.
 */
public final class TaskExecutor {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private static Handler mainHandler;

    private TaskExecutor() {
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs the task on the background pool. */
    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static void executeInBackground(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    /** Runs the task on the background pool after delayMillis. */
    public static void executeDelayed(long delayMillis, Runnable task) {
        mainHandler().postDelayed(new BackgroundHandOff(task), delayMillis);
    }

    public static void scheduleDelayed(long delayMillis, Runnable task) {
        executeDelayed(delayMillis, task);
    }

    /** Posts the task to the main thread. */
    public static void post(Runnable task) {
        mainHandler().post(task);
    }

    public static void executeAsync(Runnable task) {
        post(task);
    }

    public static void postOnUiThread(Runnable task) {
        post(task);
    }

    public static void postToMain(Runnable task) {
        post(task);
    }

    public static void postToMainThread(Runnable task) {
        post(task);
    }

    public static void postToUiThread(Runnable task) {
        post(task);
    }

    public static void runOnUiThread(Runnable task) {
        post(task);
    }

    /** Posts the task to the main thread after delayMillis. */
    public static void postDelayed(long delayMillis, Runnable task) {
        mainHandler().postDelayed(task, delayMillis);
    }

    public static void postOnUiThreadDelayed(long delayMillis, Runnable task) {
        postDelayed(delayMillis, task);
    }

    public static void postToMainDelayed(long delayMillis, Runnable task) {
        postDelayed(delayMillis, task);
    }

    public static void runOnUiThreadDelayed(long delayMillis, Runnable task) {
        postDelayed(delayMillis, task);
    }

    /** Hands a delayed task from the main thread to the pool. */
    private static final class BackgroundHandOff implements Runnable {
        private final Runnable task;

        BackgroundHandOff(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            execute(task);
        }
    }
}
