package cn.brivovia.gamemanager.biz.account.dialog;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;

/**
 * Message box callback for one history entry. Only the second button acts, passing this entry's
 * index and the owner's lists to UcidLoginDialog.removeHistoryItem.
 */
class CaptchaCallback implements MessageBoxCallback {

    final HistoryItemListener owner;
    final int index;

    CaptchaCallback(HistoryItemListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onSecondButtonClick(boolean isChecked) {
        this.owner.owner.removeHistoryItem(this.owner.historyItems, this.index, this.owner.accountNames);
    }

    @Override
    public void onFirstButtonClick(boolean isChecked) {
    }

}
