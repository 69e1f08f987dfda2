/*
 * Confirmation callback for deleting one history row. The second button removes the row at the
 * stored position through TicketLoginDialog.removeHistoryItem; the first button does nothing, so
 * the list stays as it was.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;

class DeleteConfirmHandler implements MessageBoxCallback {

    final HistoryItemActionHandler handler;
    final int position;

    DeleteConfirmHandler(HistoryItemActionHandler historyitemactionhandler, int i) {
        handler = historyitemactionhandler;
        position = i;
    }

    @Override
    public void onSecondButtonClick(boolean flag) {
        handler.owner.removeHistoryItem(handler.itemMaps, position, handler.historyEntries);
    }

    @Override
    public void onFirstButtonClick(boolean flag) {
    }
}
