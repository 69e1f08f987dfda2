package cn.brivovia.gamemanager.biz.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.dispatcher.MessageDispatcher;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.net.request.RequestFactory;

/**
 * Home page message centre. A panel registers for its MessageType through dispatchMessage; the
 * centre then requests the panel's data (the requests are cached, so the data prefetched at start
 * comes back at once) and hands the result Bundle to the panels on the main thread.
 */
public class MessageCenter extends MessageDispatcher implements cn.brivovia.gamemanager.lib.datadroid.requestmanager.RequestListener {

    private static MessageCenter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageCenter() {
        setEvents(MessageType.values());
    }

    public static synchronized MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
        }
        return instance;
    }

    /**
     * Registers msg.obj for the type in msg.what, then requests that type's data.
     */
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        Request request = createRequest(MessageType.values()[msg.what]);
        if (request != null) {
            BrivoViaClientApplication.instance().getRequestManager().execute(request, this);
        }
    }

    private Request createRequest(MessageType type) {
        switch (type) {
            case MESSAGE_DAILY_RECOMEND:
                return RequestFactory.createPollRequest();
            case MESSAGE_FOCUS_IMAGE:
                return RequestFactory.createSyncRequest();
            case MESSAGE_HEAD_LINES:
                return RequestFactory.createQueryRequest();
            case MESSAGE_HOT_GAME:
                return RequestFactory.createCheckRequest();
            case MESSAGE_NET_GAME_RANK:
                return RequestFactory.createFetchRequest();
            case MESSAGE_NEW_GAME_EXPECT:
                return RequestFactory.createReportRequest();
            case MESSAGE_NEW_GAME_RECOMMEND:
                return RequestFactory.createUploadRequest();
            case MESSAGE_OPEN_TEST:
                return RequestFactory.createSubmitRequest();
            case MESSAGE_GET_GIFT_INCR_COUNT:
                return RequestFactory.createUpdatesSinceRequest(
                        BrivoViaClientApplication.getCachedString("get_gift_incr_count_last_time", "0"));
            default:
                return null;
        }
    }

    /**
     * Request ids 4301 to 5101 step by 100 in the order of MessageType.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        int index = (request.getRequestType() - 4301) / 100;
        if (index < 0 || index > MessageType.MESSAGE_GET_GIFT_INCR_COUNT.ordinal()) {
            return;
        }
        final Message msg = obtainMessage(null, MessageType.values()[index],
                resultData != null ? resultData : new Bundle());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(msg);
            }
        });
    }

    /**
     * A failed request reaches the panels too, usually with an empty Bundle, so they show their
     * empty state instead of loading forever.
     */
    @Override
    public void onRequestError(Request request, Bundle resultData, int errorType, int errorCode) {
        onRequestFinished(request, resultData);
    }
}
