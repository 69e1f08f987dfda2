/*
 * Forwards each booked-gift list change twice: onto the application's message pump and, as an
 * integer list, through the foreground messenger. Delete and insert each use their own message
 * type and code.
 */
package cn.brivovia.gamemanager.biz.sync;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.ArrayList;

public class BookGiftSyncer implements BookGiftCallback {

	@Override
	public void deleteBookGifts(ArrayList bookGifts) {
		BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.BOOK_GIFT_DATA_DELETE,
				bookGifts, 3);

		BrivoViaClientApplication.instance().getForegroundMessenger().sendIntegerList(40001, bookGifts);
	}

	@Override
	public void insertBookGifts(ArrayList bookGifts) {
		BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.BOOK_GIFT_DATA_INSERT,
				bookGifts, 3);

		BrivoViaClientApplication.instance().getForegroundMessenger().sendIntegerList(40002, bookGifts);
	}
}
