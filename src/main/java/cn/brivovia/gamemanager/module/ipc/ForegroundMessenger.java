/*
 * Foreground client that sends command messages to the background service. Each send wraps its
 * payload in a Message and dispatches it: with connectionState 1 it is sent directly, otherwise a
 * ConnectTask binds if needed and waits for the handshake. State goes from -1 (unbound) to 0
 * (binding) to 1 (ready), and back to -1 on disconnect or a failed send.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;

/**
 * 前台主进程客户端的Messenger对象： 负责主进程发消息到后台进程
 */
public class ForegroundMessenger {
	
    /**
     * Background Messenger received with code 10002; null before that and after a disconnect or
     * failed send.
     */
    Messenger remoteMessenger;

    int connectionState = -1;

    boolean connected = false;

    /**
     * ConnectTask waits on this, and ForegroundHandler notifies it when the handshake completes.
     */
    final Object connectLock = new Object();

    Handler replyHandler = new ForegroundHandler(this);

    ServiceConnection connection = new BackProcConnection(this);
    
    ResultCallback handler;
    
    Context context;

    /**
     * Static so getRemoteService works without an instance; BackProcConnection sets and clears it.
     */
    static IMainService sRemoteService;	//后台管道对象
    
    public ForegroundMessenger(ResultCallback handler) {
    	this.handler = handler;
    	context = BrivoViaClientApplication.instance().getApplicationContext();
    }
    
    public static IMainService getRemoteService(){
    	return sRemoteService;
    }

    /**
     * 从主进程表发消息给后台
     */
    public void send(int what, Bundle data) {
    	Message message = Message.obtain(null, what);
    	message.setData(data);
    	dispatch(message);
    }

    /**
     * 从前台主进程表发消息给后台进程去执行
     */
    public void sendParcelable(int what, Parcelable parcelable) {
        Message message = Message.obtain(null, what);
        if(parcelable != null){
        	Bundle data = new Bundle();
            // The background handler reads download records from this key; a null parcelable sends
            // the code with no bundle.
            data.putParcelable("parcelable_val", parcelable);
            message.setData(data);
        }
        dispatch(message);
    }
    
    /**
     * 从前台主进程表发消息给后台进程去执行
     */
    public void sendIntegerList(int what, ArrayList integerList) {
        Message message = Message.obtain(null, what);
        if(integerList != null){
        	Bundle data = new Bundle();
            data.putIntegerArrayList("integer_list", integerList);
            message.setData(data);
        }
        dispatch(message);
    }
    
    /**
     * 处理发送消息逻辑
     * 
     * @param message
     */
    private void dispatch(Message message) {
        if (connectionState == 1) {// 已经处于连接状态中，直接发送
            sendToRemote(message);
        } else { 
			TaskExecutor.execute(new ConnectTask(this, message));
        }
    }

    /**
     * 最终发送至后台的方法
     * 
     * @param message
     */
    final void sendToRemote(Message message) {
    	if(remoteMessenger != null){
	        try {
	            remoteMessenger.send(message);
	        } catch (RemoteException ex) {
	        	// Resetting to -1 routes later messages through ConnectTask, which binds again;
	        	// the failed message is dropped.
	        	connectionState = -1;
	        	remoteMessenger = null;
	            Logger.error("Messenger:foreground send message error ："+ ex);
	        }	
    	}
    }
}
