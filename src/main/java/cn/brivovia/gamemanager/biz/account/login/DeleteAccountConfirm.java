/*
 * Callback for the delete-account dialog: the second button removes the remembered position from
 * the page's history lists through UcidLoginPage.removeHistoryItem, and the first button does
 * nothing.
 */
package cn.brivovia.gamemanager.biz.account.login;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;

class DeleteAccountConfirm implements MessageBoxCallback {
  final AccountListHandler owner;
  final int position;

  DeleteAccountConfirm(AccountListHandler accountlisthandler, int i) {
    owner = accountlisthandler;
    position = i;
  }

  @Override
  public void onSecondButtonClick(boolean flag) {
    UcidLoginPage.removeHistoryItem(owner.page, owner.accounts, position, owner.types);
  }

  @Override
  public void onFirstButtonClick(boolean flag) {
  }
}
