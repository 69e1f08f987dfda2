/*
 * Handles actions raised by rows of a login history list on a TicketLoginPage. It uses a list of
 * row maps and a list of account records, and one row index addresses both. Action 0 asks for
 * confirmation before deleting a row. Action 1 copies the chosen account into the phone input and
 * collapses the list. Any other action code is ignored.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.view.View;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.common.ItemActionListener;
import cn.brivovia.gamemanager.biz.account.core.model.AccountRecord;
import cn.brivovia.gamemanager.biz.base.ui.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class HistoryActionListener implements ItemActionListener {
    final TicketLoginPage page;
    /**
     * Row maps shown in the list; key 1 holds the account name used in the delete prompt.
     */
    final ArrayList historyMaps;
    /**
     * Account records, looked up with the same row index as historyMaps.
     */
    final List accounts;

    HistoryActionListener(TicketLoginPage page, ArrayList arrayList, List list) {
        this.page = page;
        historyMaps = arrayList;
        accounts = list;
    }

    @Override
    public void onAction(Object actionCode, Object value) {
        // The action code must be an Integer; any other type fails this cast.
        dispatch((Integer) actionCode, value);
    }

    public void dispatch(Integer action, Object value) {
        switch (action) {
            case 0:
                final int index = (Integer) value;
                String delMsg = String.format("确定要删除账号%s?", (String) ((HashMap) historyMaps.get(index)).get(Integer.valueOf(1)));
                // The message box is created lazily and kept on the page, so later deletions reuse
                // it and only its texts and listener change.
                if (page.dialogHolder == null) {
                    page.dialogHolder = new MessageBox(page.context2);
                }
                page.dialogHolder.setTitleText("温馨提示");
                page.dialogHolder.setFirstButtonText("取消");
                page.dialogHolder.setSecondButtonText("确认");
                page.dialogHolder.setColoredMessage(delMsg, delMsg.length(), page.app.getResources().getColor(R.color.light_gray6));
                // The listener captures the row index at prompt time, so confirming removes that
                // row from both lists.
                page.dialogHolder.setListener(new DeleteConfirmListener(this, index));
                page.dialogHolder.showDialog(true, false);
                return;
            case 1:
                int selectedIndex = ((Integer) value).intValue();
                AccountRecord record = (AccountRecord) accounts.get(selectedIndex);
                page.phoneInput.setText(record.getAccount());
                // Flips the page's static expanded flag, hides the list, clears its items and
                // resets the arrow to point down.
                TicketLoginPage.historyExpanded = !TicketLoginPage.historyExpanded;
                page.historyList.setVisibility(View.GONE);
                page.historyItems = null;
                page.arrowIcon.setImageDrawable(page.context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
                return;
            default:
                return;
        }
    }
}
