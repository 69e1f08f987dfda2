/*
 * Handles actions on rows of the history list that TicketLoginDialog.toggleHistory builds. Action
 * 0 asks for confirmation before deleting the row's account, handing a DeleteConfirmHandler to the
 * dialog's shared MessageBox. Action 1 copies the row's account into the phone field and collapses
 * the list. Both actions treat data as a row position that indexes itemMaps and historyEntries
 * alike, so the two lists must stay parallel.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.common.ItemActionListener;
import cn.brivovia.gamemanager.biz.account.core.model.AccountRecord;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class HistoryItemActionHandler implements ItemActionListener {

    final TicketLoginDialog owner;
    /**
     * Row attribute maps shown by the adapter; key 1 holds the account string.
     */
    final ArrayList itemMaps;
    /**
     * AccountRecords in the same order as itemMaps.
     */
    final List historyEntries;

    HistoryItemActionHandler(TicketLoginDialog ticketlogindialog, ArrayList arraylist, List list) {
        owner = ticketlogindialog;
        itemMaps = arraylist;
        historyEntries = list;
    }

    @Override
    public void onAction(Object action, Object data) {
        onItemAction((Integer) action, data);
    }

    public void onItemAction(Integer actionId, Object data) {
        switch (actionId) {
            case 0:
                final int key = (Integer) data;
                String account = (String) ((HashMap) itemMaps.get(key)).get(Integer.valueOf(1));
                String displayText = String.format("确定要删除账号%s?", new Object[]{account});
                // The MessageBox is created once per dialog and reused for later deletions; only
                // its texts and listener are replaced.
                if (owner.messageDialog == null) {
                    owner.messageDialog = new MessageBox(owner.context2);
                }
                owner.messageDialog.setTitleText("温馨提示");
                owner.messageDialog.setFirstButtonText("取消");
                owner.messageDialog.setSecondButtonText("确认");
                owner.messageDialog.setColoredMessage(displayText, displayText.length(), owner.app
                        .getResources().getColor(R.color.light_gray6));
                owner.messageDialog.setListener(new DeleteConfirmHandler(this, key));
                owner.messageDialog.showDialog(true, false);
                break;
            case 1:
                int i = (Integer) data;
                AccountRecord accountRecord = (AccountRecord) historyEntries.get(i);
                owner.phoneEdit.setText(accountRecord.getAccount());
                // The list was opened through toggleHistory, so this flips the shared flag back to
                // false. historyItems is cleared so that the next expand reloads from storage.
                TicketLoginDialog.historyExpanded = !TicketLoginDialog.historyExpanded;
                owner.historyList.setVisibility(View.GONE);
                owner.historyItems = null;
                owner.arrowIcon.setImageDrawable(owner.context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
                break;
        }
    }
}
