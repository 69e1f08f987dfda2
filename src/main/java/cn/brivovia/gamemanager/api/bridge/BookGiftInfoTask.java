/*
 * Builds the list of booked gifts for a page and sends it back through
 * BrivoViaClientJSBridge.callbackJS. All gifts come from GiftDao, entries whose gameId is -1 are
 * skipped, and each remaining gift becomes one JSON object in the array that is passed as the
 * callback result.
 */
package cn.brivovia.gamemanager.api.bridge;

import android.webkit.WebView;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.browser.BrowserTab;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.GiftDao;
import cn.brivovia.gamemanager.model.pojo.BookGiftInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class BookGiftInfoTask implements Runnable {

	final JSONObject params;
	final WebView view;
	
	BookGiftInfoTask(JSONObject params, WebView view) {
		this.params = params;
		this.view = view;
	}
	
	@Override
	public void run() {
		BrivoViaClientApplication.instance();
		// The gift list is fetched before the try block, so an exception thrown by getAllGifts
		// leaves run without any callback to the page.
		List<BookGiftInfo> bookGiftInfos = ((GiftDao) ServiceLocator.getService(GiftDao.class)).getAllGifts();
		JSONArray giftList = null;
		String error = "";
		boolean success = true;
		String callbackId = null;
		try {
			Logger.debug("into getBookGiftInfos");
			// callbackId is read before giftList is created. If it is missing, the callback
			// carries a null id, success false and a null result.
			callbackId = params.getString("callbackId");
			giftList = new JSONArray();
			for (BookGiftInfo bookGiftInfo : bookGiftInfos) {
				// Example: gifts with gameId 12 and -1 give a one-element array holding only the
				// gameId 12 entry.
				if (-1 != bookGiftInfo.gameId) {
					Logger.debug("gameId : " + bookGiftInfo.gameId);
					JSONObject giftjson = new JSONObject();
					giftjson.put("gameId", bookGiftInfo.gameId);
					// giftId is sent to the page as a string, while gameId stays numeric.
					giftjson.put("giftId", String.valueOf(bookGiftInfo.giftId));
					giftjson.put("packageName", bookGiftInfo.packageName);
					giftjson.put("title", bookGiftInfo.title);
					giftjson.put("summary", bookGiftInfo.summary);
					giftjson.put("expired", bookGiftInfo.expired);
					giftjson.put("iconUrl", bookGiftInfo.iconUrl);
					giftList.put(giftjson);
				}
			}
		} catch (Exception e) {
			error = e.getMessage();
			e.printStackTrace();
			success = false;
		}
		
		BrivoViaClientJSBridge.callbackJS((BrowserTab)view, callbackId, success, error, giftList);
	}

}
