package cn.brivovia.gamemanager.lib.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import cn.brivovia.gamemanager.lib.datadroid.e.RequestService;
import cn.brivovia.gamemanager.module.cache.ExpiringCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends requests to the request service (an {@link e} subclass, started with an Intent that
 * carries the Request) and hands each result back to its listener on the main thread.
 */
public abstract class RequestManager {

    /** Error types given to {@link RequestListener#onRequestError}. */
    public static final int ERROR_CONNECTION = 1;
    public static final int ERROR_DATA = 2;

    private final Context context;
    private final Class<? extends RequestService> serviceClass;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Receiver> pending = new ArrayList<Receiver>();

    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
    }

    /** The cache the request operations keep responses in. */
    public abstract ExpiringCache getCache();

    /** Sends the request; the listener (may be null) gets the result. */
    public void execute(Request request, RequestListener listener) {
        Receiver receiver = new Receiver(request, listener);
        synchronized (pending) {
            pending.add(receiver);
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(RequestService.EXTRA_REQUEST, request);
        intent.putExtra(RequestService.EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    public void sendRequest(Request request, RequestListener listener) {
        execute(request, listener);
    }

    /** Stops calling the listener for requests still running. */
    public void removeRequestListener(RequestListener listener) {
        synchronized (pending) {
            for (Receiver receiver : pending) {
                if (receiver.listener == listener) {
                    receiver.listener = null;
                }
            }
        }
    }

    private final class Receiver extends ResultReceiver {
        final Request request;
        volatile RequestListener listener;

        Receiver(Request request, RequestListener listener) {
            super(mainHandler);
            this.request = request;
            this.listener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            synchronized (pending) {
                pending.remove(this);
            }
            RequestListener l = listener;
            if (l == null) {
                return;
            }
            if (resultCode == RequestService.RESULT_OK) {
                l.onRequestFinished(request, resultData);
            } else {
                l.onRequestError(request, resultData, resultData.getInt(RequestService.EXTRA_ERROR_TYPE), resultData.getInt(RequestService.EXTRA_ERROR_CODE));
            }
        }
    }
}
