/*
 * Runs each started Intent's Request on a fixed thread pool and sends the result or error Bundle
 * back through the Intent's ResultReceiver. Subclasses choose the pool size and map each request
 * type to an Operation. A count of running requests, changed only on the main thread, stops the
 * service with the latest start id once it reaches zero.
 */
package cn.brivovia.gamemanager.lib.datadroid.e;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import cn.brivovia.gamemanager.lib.datadroid.b.DataException;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the request service: runs each started request's operation on a pool of
 * getMaximumNumberOfThreads() threads and sends the result (or the error) to the request's
 * ResultReceiver. Stops when idle.
 */
public abstract class RequestService extends Service {

    /**
     * Intent and result-bundle keys shared with RequestManager, which reads the two error extras
     * back.
     */
    public static final String EXTRA_REQUEST = "cn.brivovia.gamemanager.lib.datadroid.extra.request";
    public static final String EXTRA_RECEIVER = "cn.brivovia.gamemanager.lib.datadroid.extra.receiver";
    public static final String EXTRA_ERROR_TYPE = "cn.brivovia.gamemanager.lib.datadroid.extra.errorType";
    public static final String EXTRA_ERROR_CODE = "cn.brivovia.gamemanager.lib.datadroid.extra.errorCode";
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;

    /**
     * Created in onCreate with the subclass's thread count.
     */
    private ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Changed only on the main thread (onStartCommand and the posted finished), so it needs no
     * lock.
     */
    private int running;
    /**
     * stopSelf with this id does nothing if a newer start has arrived since, so a request queued
     * meanwhile keeps the service alive.
     */
    private int lastStartId;

    /** Maximum number of requests run at once. */
    protected abstract int getMaximumNumberOfThreads();

    /** The operation for a request type. */
    public abstract Operation getOperationForType(int requestType);

    @Override
    public void onCreate() {
        super.onCreate();
        // getMaximumNumberOfThreads must return at least 1, or newFixedThreadPool throws.
        executor = Executors.newFixedThreadPool(getMaximumNumberOfThreads());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent != null && intent.hasExtra(EXTRA_REQUEST)) {
            running++;
            // Counted before it is queued, so finished can never see the count drop to zero while
            // this request is pending.
            executor.execute(new Worker(intent));
        } else if (running == 0) {
            // A start without a request stops an idle service at once; while requests run it is
            // ignored and finished stops the service later.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Queued workers still finish, but no new work is accepted.
        executor.shutdown();
        super.onDestroy();
    }

    private void finished() {
        // E.g. with two requests running, the first to finish leaves 1 and the second brings the
        // count to 0 and stops the service.
        if (--running == 0) {
            stopSelf(lastStartId);
        }
    }

    private final class Worker implements Runnable {
        private final Intent intent;

        Worker(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            Request request = intent.getParcelableExtra(EXTRA_REQUEST);
            ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
            int resultCode = RESULT_OK;
            Bundle result;
            try {
                // DataException is caught before the general Exception so it is reported as
                // ERROR_DATA; anything else, including a missing operation, becomes
                // ERROR_CONNECTION.
                result = getOperationForType(request.getRequestType()).execute(RequestService.this, request);
            } catch (DataException ex) {
                resultCode = RESULT_ERROR;
                result = error(RequestManager.ERROR_DATA);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultCode = RESULT_ERROR;
                result = error(RequestManager.ERROR_CONNECTION);
            }
            if (receiver != null) {
                receiver.send(resultCode, result);
            }
            // Posted so the count changes on the main thread, after the result has already been
            // sent.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finished();
                }
            });
        }

        private Bundle error(int type) {
            Bundle b = new Bundle();
            b.putInt(EXTRA_ERROR_TYPE, type);
            // No status is carried, so the code is always -1.
            b.putInt(EXTRA_ERROR_CODE, -1);
            return b;
        }
    }
}
