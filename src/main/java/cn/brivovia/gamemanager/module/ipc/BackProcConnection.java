/*
 * Tracks the foreground binding to the background service: on connect it stores the binder proxy
 * in ForegroundMessenger's static service field and notifies the application; on disconnect it
 * clears the owner's connection fields.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.logging.Logger;

class BackProcConnection implements ServiceConnection {
    final ForegroundMessenger owner;

    BackProcConnection(ForegroundMessenger owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iservice) {
    	ForegroundMessenger.sRemoteService = BackProcProxyStub.asInterface(iservice);
    	BrivoViaClientApplication.instance().onBackgroundServiceConnected();
        Logger.debug("Messenger:onServiceConnected : " + iservice);
        owner.connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	// Setting -1 makes the next ConnectTask bind again; state 1 is set by ForegroundHandler on
    	// code 10002, not on connect.
    	owner.connectionState = -1;
        owner.remoteMessenger = null;
        ForegroundMessenger.sRemoteService = null;
        owner.connected = false;
    }

}
