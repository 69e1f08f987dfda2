/*
 * Reports each connectivity change three ways: the state ordinal to the back process, the same
 * ordinal on the app's message pump, and a settings JSON naming the network type.
 */
package cn.brivovia.gamemanager.biz.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkStateReceiver extends BroadcastReceiver {
	final ReceiverRegistrar registrar;

	NetworkStateReceiver(ReceiverRegistrar registrar) {
		this.registrar = registrar;
	}

	@Override
	public void onReceive(Context context, Intent data) {
		// The state is read from NetworkStateHelper, not from the broadcast's extras.
		NetworkState s = NetworkStateHelper.getNetworkState();
		BackProcMessenger.sendInt(MessageType.NETWORK_STATE_CHANGED.ordinal(),
				s.ordinal());
		registrar.app.getMessagePump().sendMessageArg1(MessageType.NETWORK_STATE_CHANGED,
				s.ordinal(), 2);
		try {
			JSONObject obj = new JSONObject();
			obj.put("network_type", s.getTypeName());
			BackProcMessenger.sendString(MessageType.SETTINGS_CHANGED.ordinal(), obj.toString());
		} catch (JSONException e) {
			// A JSON failure only skips the settings message, since the two state messages have
			// already been sent.
			e.printStackTrace();
		}
	}
}
