/*
 * Signals a change to my-gift data by posting a message with no payload on the application's
 * message pump.
 */
package cn.brivovia.gamemanager.biz.sync;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * 我的礼包（数据被操作）
 * 
 *
 */
public class MyGiftSyncer implements MyGiftCallback {
	@Override
	public void notifyMyGiftChanged() {
		BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.MY_GIFT_DATA_CHANGE, null,
				3);
	}
}
