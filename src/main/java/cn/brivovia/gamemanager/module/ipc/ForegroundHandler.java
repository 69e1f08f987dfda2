/*
 * Handles replies on the foreground Messenger: code 10002 finishes the handshake, and any other
 * code goes to the owner's result callback.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 前台Messenger的消息处理器
 */
class ForegroundHandler extends Handler {

    final ForegroundMessenger client;

    ForegroundHandler(ForegroundMessenger client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
    	Bundle data = msg.getData();
    	if(data != null){
    		data.setClassLoader(ForegroundMessenger.class.getClassLoader());
    	}
    	
        switch (msg.what) {

        case 10002: {//后台进程的messenger已经准备好
        	if(data != null){
        		// Storing the background Messenger and setting state 1 before notifyAll lets woken
        		// ConnectTasks send at once and lets later dispatch calls send directly.
        		client.remoteMessenger = (Messenger) data.getParcelable("back_messenger");
            	client.connectionState = 1;
            	
				Logger.debug("Messenger:finish connect with background process! " + client.remoteMessenger);
    			
            	//通知连接准备完毕
            	synchronized (client.connectLock) {
    				client.connectLock.notifyAll();
    			}
            	
            	//发消息给后台
                client.send(10003, null);    			
        	}
        	break;
        }

        default: {
        	// The bundle may be null here, so the callback must handle that.
        	client.handler.onResult(msg.what, data);
        	break;
        }
        }
    }
}
