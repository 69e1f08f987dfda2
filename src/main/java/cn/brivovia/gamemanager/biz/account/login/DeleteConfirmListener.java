/*
 * Confirmation callback for deleting one history entry. The second button removes the entry at the
 * captured index through the handler's page; the first button does nothing.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;

class DeleteConfirmListener implements MessageBoxCallback {
    final HistoryActionListener handler;
    final int index;

    DeleteConfirmListener(HistoryActionListener handler, int deleteIndex) {
        this.handler = handler;
        index = deleteIndex;
    }

    @Override
    public void onSecondButtonClick(boolean state) {
        handler.page.removeHistoryItem(handler.historyMaps, index, handler.accounts);
    }

    @Override
    public void onFirstButtonClick(boolean state) {
    }
}
