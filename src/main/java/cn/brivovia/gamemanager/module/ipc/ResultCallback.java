package cn.brivovia.gamemanager.module.ipc;

import android.os.Bundle;

/**
 * Receives the messages that arrive over the process messengers: the message code and its data.
 */
public interface ResultCallback {

    void onResult(int what, Bundle data);
}
