/*
 * Runs on the task executor to deliver one message once the foreground side is connected. If no
 * bind has started it binds, passing the foreground reply Messenger; then it waits on connectLock
 * while state is 0, and ForegroundHandler wakes it with notifyAll on code 10002. The message then
 * goes to sendToRemote.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 发送消息给后台进程的connection task
 * 
 */
class ConnectTask implements Runnable {

	final ForegroundMessenger owner;

	private Message message;

	public ConnectTask(ForegroundMessenger client, Message message) {
		this.owner = client;
		this.message = message;
	}

	@Override
	public void run() {
		if (owner.connectionState == -1) {
			owner.connectionState = 0;
			Logger.debug("Messenger:start connectToBackProc");
			Intent it = new Intent(owner.context, BackProcMessenger.class);
			it.putExtra("fore_messenger", new Messenger(owner.replyHandler));
			owner.context.bindService(it, owner.connection, Service.BIND_AUTO_CREATE);
		}

		synchronized (owner.connectLock) {
			if (owner.connectionState == 0) {
				try {
					Logger.debug("Messenger:wait for connect background success");
					owner.connectLock.wait();
				} catch (InterruptedException ex) {
					Logger.error("Messenger:run conn task error : " + ex);
				}
			}
		}

		owner.sendToRemote(message);
	}
}
