package cn.brivovia.gamemanager.biz.error;

import android.content.Context;

import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Process-wide handler for uncaught exceptions: writes the stack trace to a file in the crash
 * directory, counts a crash event, then hands the exception to the handler it replaced.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private Thread.UncaughtExceptionHandler previous;

    public ErrorHandler(Context context) {
        this.context = context;
    }

    public void start() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            File file = new File(BusinessUtil.getCrashDir(context), "crash_" + System.currentTimeMillis() + ".txt");
            writer = new PrintWriter(new FileWriter(file));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            StatReporter.getInstance().countStatAndFlush("crash`" + ex.getClass().getName() + "``", true);
        } catch (Throwable ignore) {
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
