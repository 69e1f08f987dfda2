/*
 * Turns each media broadcast matched by ReceiverRegistrar's filter into a single external-storage
 * flag sent to the back process.
 */
package cn.brivovia.gamemanager.biz.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;

class MediaStateReceiver extends BroadcastReceiver {
	final ReceiverRegistrar registrar;

	MediaStateReceiver(ReceiverRegistrar registrar) {
		this.registrar = registrar;
	}

	@Override
	public void onReceive(Context context, Intent data) {
		String state = data.getAction();
		// True only for MEDIA_MOUNTED; every other action in the filter, eject included, reports
		// false.
		boolean ready = !Intent.ACTION_MEDIA_EJECT.equals(state)
				&& Intent.ACTION_MEDIA_MOUNTED.equals(state);
		BackProcMessenger.sendBoolean(MessageType.EXTERNAL_STORAGE_STATE
				.ordinal(), ready);
	}
}
