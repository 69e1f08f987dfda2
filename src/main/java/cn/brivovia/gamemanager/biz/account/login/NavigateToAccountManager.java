/*
 * Runs after a successful password change. It asks the changing page's event bus to switch to the
 * account manager page, passing no extra page data.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

class NavigateToAccountManager implements Runnable {
    final ChangePasswordCallback callback;

    NavigateToAccountManager(ChangePasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.page.eventBus.sendMessageArg1(MessageType.SWITCH_PAGE, new MessagePair(PageId.PAGE_ID_ACCOUNT_MANAGER, null), 3);
    }
}
