/*
 * Handles actions from the saved-account dropdown on the login page. Action 1 fills the login form
 * from the stored record at the given position and closes the list. Action 0 opens a confirmation
 * dialog whose confirm button removes that entry through DeleteAccountConfirm, which is why the
 * page, both lists and the arrow are kept here.
 */
package cn.brivovia.gamemanager.biz.account.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.common.ItemActionListener;
import cn.brivovia.gamemanager.biz.account.core.model.UserRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AccountListHandler implements ItemActionListener {
  AccountListHandler(UcidLoginPage ucidloginpage, ArrayList arraylist, List list, ImageView imageview) {

    page = ucidloginpage;
    accounts = arraylist;
    types = list;
    arrow = imageview;
  }

  final UcidLoginPage page;
  final ArrayList accounts;
  final List types;
  final ImageView arrow;

  @Override
  public void onAction(Object obj, Object obj1) {

    onItemAction((Integer)obj, obj1);
  }

  public void onItemAction(Integer integer, Object obj) {

    switch (integer.intValue()) {
      case 1: {
          int kl = ((Integer)obj).intValue();
          UserRecord ucidlogintypestored = (UserRecord) types.get(kl);
          // An empty phone takes the form out of username mode; any non-empty phone switches it
          // on.
          if (TextUtils.isEmpty(ucidlogintypestored.getPhone())) {
        page.setUsernameMode(false);
          }
          else {
        page.setUsernameMode(true);
          }
          page.setTypedAccount(ucidlogintypestored.getNickname());
          page.setCurrentInput(ucidlogintypestored.getPhone());
          page.accountEdit.setText(ucidlogintypestored.getNickname());
          // The flag is flipped, the list hidden and the arrow reset together, so the dropdown
          // state stays in step after a pick.
          page.dropdownOpen = !page.dropdownOpen;
          page.historyList.setVisibility(View.GONE);
          arrow.setImageDrawable(page.context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
          break;
      }
      case 0:
        int index = ((Integer)obj).intValue();
        // get(1) looks up the Integer key 1, so the row map must store the display name under that
        // key.
        String username1 = (String)((HashMap) accounts.get(index)).get(1);
        if (page.dialog == null) {
          // The message box is created once and reused; each deletion request overwrites its texts
          // and listener.
          page.dialog = new cn.brivovia.gamemanager.biz.base.ui.MessageBox(page.context2);
        }
        page.dialog.setTitleText("温馨提示");
        page.dialog.setFirstButtonText("取消");
        page.dialog.setSecondButtonText("确认");
        String message = String.format("确定要删除账号%s?", username1);
        page.dialog.setColoredMessage(message, message.length(), page.app.getResources().getColor(R.color.light_gray6));
        page.dialog.setListener(new DeleteAccountConfirm(this, index));
        page.dialog.showDialog(true, false);
        break;
    }
  }
}
