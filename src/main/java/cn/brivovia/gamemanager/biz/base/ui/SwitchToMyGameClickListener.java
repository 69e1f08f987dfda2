/*
 * Click handler that posts a SWITCH_INDEX message carrying an IndexSwitchData for the mygame page
 * through the app's message pump. It then dismisses the DownloadPopupWindow it was built with.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.view.View;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.message.IndexSwitchData;

class SwitchToMyGameClickListener implements View.OnClickListener {
	final DownloadPopupWindow dialog;

	SwitchToMyGameClickListener(DownloadPopupWindow paramDownloadDialog) {
		dialog = paramDownloadDialog;
	}

	@Override
	public void onClick(View paramView) {
		BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(cn.brivovia.gamemanager.module.message.MessageType.SWITCH_INDEX, new IndexSwitchData(null, "mygame", Integer.valueOf(1)), 3);
		dialog.dismiss();
	}
}
