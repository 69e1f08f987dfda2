/*
 * Background-process service that completes a two-way Messenger handshake with the foreground and
 * offers static helpers to push events back. onBind stores the foreground Messenger from the
 * fore_messenger extra, replies with code 10002 carrying its own Messenger, and returns a
 * MainBinder for direct calls. Incoming commands pass through BackProcHandler to commandHandler.
 * Each static send helper wraps one value under the key data and returns false when no foreground
 * Messenger is stored or the send throws.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;

public class BackProcMessenger extends Service {
	
	private IBinder binder;

	/**
	 * Messages reach this handler on the looper of the thread that constructed the service, which
	 * for a service is the main thread.
	 */
	private Handler incomingHandler = new BackProcHandler(this);
		
	//主进程传过来的服务端messenger对象
	private static Messenger sRemoteMessenger;

	/**
	 * Set by BackProcHandler when the first message arrives.
	 */
	ResultCallback commandHandler;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {

		binder = new MainBinder();

		// Kept static so the static send helpers can reach it; a later bind replaces it.
		sRemoteMessenger = (Messenger) intent.getParcelableExtra("fore_messenger");

		// Must follow the assignment above, since the reply goes to that Messenger.
		sendBackMessenger();

		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		binder = null;
		// After unbind every send helper returns false until the next bind.
		sRemoteMessenger = null;
		return super.onUnbind(intent);
	}

	/**
	 * 给主进程的messenger回传信息，表示后台进程的messenger已经准备好
	 */
	private void sendBackMessenger() {
		if(sRemoteMessenger != null){
			// Code 10002 is what ForegroundHandler waits for before marking the connection ready
			// and waking waiting ConnectTasks.
			Message msg = Message.obtain(null, 10002);
			Bundle data = new Bundle();
			data.putParcelable("back_messenger", new Messenger(incomingHandler));
			msg.setData(data);
			try {
				sRemoteMessenger.send(msg);
			} catch (RemoteException e) {			
				Logger.error("Messenger:onBind error in background process : " + e);
			}
		}	
	}

	/**
     * 从后台进程表发消息给前台
     */
	public static boolean sendParcelable(int what, Parcelable parcelable) {
		boolean sent = false;
		if (sRemoteMessenger == null) {
			return sent;
		}
		Message message = Message.obtain(null, what);
		Bundle data = new Bundle();
		data.putParcelable("data", parcelable);
		message.setData(data);

		return sendMessage(message);
	}
	
	/**
     * 从后台进程表发消息给前台
     */
	public static boolean sendList(int what, ArrayList list) {
		boolean sent = false;
		if (sRemoteMessenger == null) {
			return sent;
		}
		Message message = Message.obtain(null, what);
		Bundle data = new Bundle();
		// List elements must be Parcelable, since the list is written with putParcelableArrayList.
		data.putParcelableArrayList("data", list);
		message.setData(data);

		return sendMessage(message);
	}

	/**
     * 从后台进程表发消息给前台
     */
	public static boolean sendInt(int what, int val) {
		boolean sent = false;
		if (sRemoteMessenger == null) {
			return sent;
		}
		Message message = Message.obtain(null, what);
		Bundle data = new Bundle();
		data.putInt("data", val);
		message.setData(data);

		return sendMessage(message);
	}
	
	/**
     * 从后台进程表发消息给前台
     */
	public static boolean sendBoolean(int what, boolean val) {
		boolean sent = false;
		if (sRemoteMessenger == null) {
			return sent;
		} 
		Message message = Message.obtain(null, what);
		Bundle data = new Bundle();
		data.putBoolean("data", val);
		message.setData(data);

		return sendMessage(message);
	}
	
	/**
     * 从后台进程表发消息给前台
     */
	public static boolean sendString(int what, String val) {
		boolean sent = false;
		if (sRemoteMessenger == null) {
			return sent;
		}
		Message message = Message.obtain(null, what);
		Bundle data = new Bundle();
		data.putString("data", val);
		message.setData(data);

		return sendMessage(message);
	}

	/**
	 * Called only after the helper checked the stored Messenger; returns true unless send threw
	 * RemoteException.
	 */
	private static boolean sendMessage(Message message) {
		boolean sucess = false;
		try {
			sRemoteMessenger.send(message);
			sucess = true;
		} catch (RemoteException e) {
			Logger.error("Messenger:send error in background process : " + e);
		}
		return sucess;
	}

    

}
