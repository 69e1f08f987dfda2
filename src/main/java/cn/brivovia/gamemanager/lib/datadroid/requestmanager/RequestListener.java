package cn.brivovia.gamemanager.lib.datadroid.requestmanager;

import android.os.Bundle;

/**
 * Listener of a request sent through RequestManager; called on the main thread.
 */
public interface RequestListener {

    /** The request finished; the bundle is the operation's result. */
    void onRequestFinished(Request request, Bundle resultData);

    /**
     * The request failed. The bundle carries no result, only the error extras; errorType is
     * RequestManager.ERROR_CONNECTION (the operation threw) or ERROR_DATA (it threw
     * DataException); errorCode is -1 (no status is carried).
     */
    void onRequestError(Request request, Bundle resultData, int errorType, int errorCode);
}
