/*
 * Runnable that sets UcidLoginDialog's account input field to the given text when run; it changes
 * no button.
 */
package cn.brivovia.gamemanager.biz.account.dialog;

class SetSendButtonTextTask implements Runnable {
    final UcidLoginDialog owner;
    final String text;

    SetSendButtonTextTask(UcidLoginDialog owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.accountInput.setText(this.text);
    }
}
