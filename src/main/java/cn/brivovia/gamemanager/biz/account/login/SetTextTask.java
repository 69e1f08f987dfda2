/*
 * Runnable that puts the given text into the login page's account field when run.
 */
package cn.brivovia.gamemanager.biz.account.login;

class SetTextTask implements Runnable {

  final String text;
  final UcidLoginPage page;


  SetTextTask(UcidLoginPage ucidloginpage, String s) {
    page = ucidloginpage;
    text = s;
  }

  @Override
  public void run() {
    page.accountEdit.setText(text);
  }
}
