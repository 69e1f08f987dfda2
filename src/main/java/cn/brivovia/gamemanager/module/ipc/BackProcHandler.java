/*
 * Receives messages sent to the background service's Messenger and forwards each code and bundle
 * to the service's command handler, created on first use.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 后台机handler
 */
class BackProcHandler extends Handler {
    final BackProcMessenger service;

    BackProcHandler(BackProcMessenger service) {
        this.service = service;
    }

    /**
     * 后台进程Messenger接收消息的主线程
     */
    @Override
    public void handleMessage(Message msg) {

    	Bundle data = msg.getData();
    	if(data != null){
    		// Without this loader, parcelables such as download records could not be read from the
    		// bundle.
    		data.setClassLoader(BackProcMessenger.class.getClassLoader());
    	}

    	if (service.commandHandler == null) {
    		service.commandHandler = new BackProcCommandHandler(service);
    	}
    	service.commandHandler.onResult(msg.what, data);
    }
}
