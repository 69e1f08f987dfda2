/*
 * Maps a background message code to a MessageType by ordinal, so both processes must share the
 * enum order, and posts the bundle's data value to the application's message pump. Progress-type
 * events use mode 1, others mode 2; a null bundle or an out-of-range code is dropped.
 */
package cn.brivovia.gamemanager.module.ipc;

import android.os.Bundle;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.message.MessageType;

public class ForegroundEventHandler  implements ResultCallback{

	@Override
	public void onResult(int what, Bundle bundle) {
		 if(bundle != null && what >= 0 && what < MessageType.values().length){
			 MessageType messageType = MessageType.values()[what];
			 Object data = bundle.get("data");
			 int eventMode = 2;
			 
			 if(messageType == MessageType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH || 
					 messageType == MessageType.DOWNLOAD_EVENT_PROGRESS_UPDATE ||
					 messageType == MessageType.UPDATE_GAME_INFO || 
					 messageType == MessageType.PACKAGE_EXTRACTING_DATA_PACKAGE){
				 eventMode = 1;
			 } 
			 BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(messageType, data, eventMode);
		 }
	}	
}
