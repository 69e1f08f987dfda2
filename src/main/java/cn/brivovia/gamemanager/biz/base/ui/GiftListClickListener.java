/*
 * Click handler that opens the gift list page for the game recorded in the popup reached through
 * host.parent.popup. It builds a relative path from the game id and the URI-encoded game name,
 * then logs a stat event. It prefixes the HTML root URL and maps the result through the app's URL
 * mapping. Finally it posts a SWITCH_PAGE message and dismisses the toast.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.net.Uri;
import android.view.View;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;

class GiftListClickListener implements View.OnClickListener {
	final GiftTipRunnable host;
	final AnimationToast callback;
	
	GiftListClickListener(GiftTipRunnable paramGiftTipRunnable, AnimationToast paramAnimationToast) {
		host = paramGiftTipRunnable;
		callback = paramAnimationToast;
	}

	@Override
	public void onClick(View paramView) {
		// gameName is URI-encoded so that characters such as spaces or an ampersand cannot break
		// the query string.
		String str1 = "/gift/list.html?gameId=" + host.parent.popup.record.gameId + "&gameName=" + Uri.encode(host.parent.popup.record.gameName) + "&pagetype=game_article";
		if (!str1.startsWith("/"))
			str1 = "/" + str1;
		StatReporter.getInstance().countStat("btn_gamegiftlist`xzlbts`" + host.parent.popup.record.gameId + "`");
		String str2 = PageNavigator.getHtmlRootUrl(host.parent.popup.anchorActivity) + str1;
		String str3 = BrivoViaClientApplication.instance().getUrlMapping().lookup(str2);
		BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(cn.brivovia.gamemanager.module.message.MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, str3), 3);
		// Dismissal comes last, so the toast closes only after the page switch has been requested.
		callback.dismiss();
	}
}
