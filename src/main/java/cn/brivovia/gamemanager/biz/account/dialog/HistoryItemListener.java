/*
 * Handles the two actions raised by login history rows. Action 0 asks for confirmation before an
 * account is removed, and action 1 copies the chosen account into the login form and collapses the
 * list. The row position sent with each action indexes both historyItems and accountNames. The
 * dialog builds these two lists in parallel, so they must keep the same length and order.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.common.ItemActionListener;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class HistoryItemListener implements ItemActionListener {
	final  UcidLoginDialog owner;
	final  ArrayList<HashMap<Integer, Object>> historyItems;
	final  List<UserRecord> accountNames;
	final  ImageView arrowIcon;

	HistoryItemListener(
			  UcidLoginDialog owner,
			  ArrayList<HashMap<Integer, Object>> historyItems,
			  List<UserRecord> accountNames,
			  ImageView arrowIcon) {
		this.owner = owner;
		this.historyItems = historyItems;
		this.accountNames = accountNames;
		this.arrowIcon = arrowIcon;
	}

	@Override
	public void onAction(Object obj, Object obj2) {
		// The adapter sends the action id as an Integer, and any other type fails this cast.
		this.onHistoryAction((Integer) obj, obj2);
	}

	public void onHistoryAction(Integer actionID, Object obj) {
		int itemPosition;
		switch (actionID) {
		case 0:
			itemPosition = (Integer) obj;
			// Key 1 of a row map holds the nickname, as the dialog sets it when it builds the
			// list.
			String accountName = (String) historyItems.get(itemPosition).get(1);
			if (owner.tipDialog == null) {
				owner.tipDialog = new MessageBox(owner.context2);
			}
			owner.tipDialog.setTitleText("温馨提示");
			owner.tipDialog.setFirstButtonText("取消");
			owner.tipDialog.setSecondButtonText("确认");
			String msg = String.format("确定要删除账号%s?",accountName);	
			owner.tipDialog.setColoredMessage(msg, msg.length(),owner.app.getResources().getColor(R.color.light_gray6));
			// The confirmation box's listener gets this listener and the row position, so the
			// chosen row is still known after the user answers.
			owner.tipDialog.setListener(new CaptchaCallback(this, itemPosition));
			owner.tipDialog.showDialog(true, false);
			break;
		case 1:
			itemPosition = (Integer) obj;
			UserRecord userRecord = accountNames.get(itemPosition);
			// The mask flag is set before setPassword because setPassword stores the value in the
			// masked or plain slot according to that flag. A record whose phone value is empty
			// counts as having no saved password.
			if (TextUtils.isEmpty(userRecord.getPhone()))
				owner.setMaskPassword(false);
			else
				owner.setMaskPassword(true);
			owner.setAccount(userRecord.getNickname());
			owner.setPassword(userRecord.getPhone());
			owner.accountInput.setText(userRecord.getNickname());
			// The list is only visible while historyOpen is true, so flipping it here makes it
			// false.
			owner.historyOpen = !owner.historyOpen;
			owner.historyListView.setVisibility(View.GONE);
			arrowIcon.setImageDrawable(owner.context2.getResources().getDrawable(
					R.drawable.account_img_arrow_down));
			break;
		}
	}
}
