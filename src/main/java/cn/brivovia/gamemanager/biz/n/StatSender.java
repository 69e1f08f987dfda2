package cn.brivovia.gamemanager.biz.n;

import android.content.Context;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;

/**
 * Background thread that regularly stores the pending counts of StatReporter and, in the main
 * process, uploads the stored rows.
 */
public class StatSender extends Thread {

    /** How often pending counts are written to the stat table. */
    private static final long FLUSH_INTERVAL = 60 * 1000L;
    /** Uploads happen every this many flushes. */
    private static final int FLUSHES_PER_SEND = 5;
    /** The stored priority to upload: 1 means rows of every priority (StatDao.queryStatsByExtend). */
    private static final int ALL_PRIORITIES = 1;

    private static StatSender instance;

    private final boolean sends;

    private StatSender(boolean sends) {
        super("StatSender");
        this.sends = sends;
        setDaemon(true);
    }

    /** Starts the sender once per process. */
    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new StatSender(((BrivoViaClientApplication) context.getApplicationContext()).isMainProcess());
            instance.start();
        }
    }

    @Override
    public void run() {
        StatReporter reporter = StatReporter.getInstance();
        int flushes = 0;
        while (true) {
            try {
                Thread.sleep(FLUSH_INTERVAL);
                reporter.flushPendingCounts();
                flushes++;
                if (sends && flushes % FLUSHES_PER_SEND == 0) {
                    reporter.sendStatsByPriority(ALL_PRIORITIES);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
