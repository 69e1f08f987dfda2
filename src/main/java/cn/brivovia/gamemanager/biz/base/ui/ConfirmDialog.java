/*
 * A full-screen, title-less dialog over a translucent black background, with a title, a message,
 * two action buttons, a close button and an optional check box. A shared
 * ConfirmDialogClickListener routes button clicks back here. The two action buttons report to the
 * MessageBoxCallback set by setListener and then dismiss the dialog; the close button only cancels
 * it.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;

public class ConfirmDialog extends Dialog {

  Button firstButton;
  Button secondButton;
  Button closeButton;

  private TextView titleView;
  private TextView messageView;
  private CheckBox checkBox;
  private MessageBoxCallback listener = null;
  private LinearLayout checkBoxWrapper;

  public ConfirmDialog(Context context) {
    this(context, null, null, null);
  }

  /**
   * Null arguments leave the layout's own texts in place; the public constructor always passes
   * nulls.
   */
  private ConfirmDialog(Context context, String msg, String button1, String button2) {
    super(context, android.R.style.Theme_NoTitleBar);
    getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
    this.setContentView(R.layout.message_box2);
    checkBox = (CheckBox)this.findViewById(R.id.checkbox);
    titleView = (TextView) this.findViewById(R.id.tvTitle);
    if(msg != null){
      titleView.setText(msg);
    }
    ConfirmDialogClickListener clickListener = new ConfirmDialogClickListener(this);
    firstButton = (Button) this.findViewById(R.id.messageBoxBtn1);
    firstButton.setOnClickListener(clickListener);
    firstButton.setTag(this);
    if(button1 != null){
      firstButton.setText(button1);
    }
    secondButton = (Button) this.findViewById(R.id.messageBoxBtn2);
    secondButton.setOnClickListener(clickListener);
    secondButton.setTag(this);
    if(button2 != null){
      secondButton.setText(button2);
    }
    messageView = (TextView) this.findViewById(R.id.tvMsg);
      checkBoxWrapper = (LinearLayout) this.findViewById(R.id.checkboxwrapper);

    closeButton = (Button) this.findViewById(R.id.ivIconClose);
    closeButton.setOnClickListener(clickListener);
  }

  public void setListener(MessageBoxCallback listener) {
    this.listener = listener;
  }

  private MessageBoxCallback getListener() {
    return listener;
  }

  final void onFirstButtonClick() {
    MessageBoxCallback callback = this.getListener();
    if (callback != null) {
      // The flag is true only when the check box area is shown and ticked, so a ticked but hidden
      // box reports false.
      callback.onFirstButtonClick(isCheckBoxVisible() && isChecked());
    }
    // The dialog closes after the callback has run, and also when no listener is set.
    dismissIfShowing();
  }

  final void onSecondButtonClick() {
    MessageBoxCallback callback = this.getListener();
    if (callback != null) {
      callback.onSecondButtonClick(isCheckBoxVisible() && isChecked());
    }

    dismissIfShowing();
  }

  final void onCloseButtonClick() {
    // cancel runs any OnCancelListener set on the Dialog and dismisses it; no MessageBoxCallback
    // method is called.
    this.cancel();
  }

  public void setFirstButtonText(String text) {
    this.firstButton.setText(text);
  }

  public void setSecondButtonText(String text) {
    this.secondButton.setText(text);
  }

  public void setTitleText(String text) {
    this.titleView.setText(text);
  }

  public void setMessageText(String text) {
    this.messageView.setText(text);
  }

  public void setCheckBoxVisible(boolean visible){
      this.checkBoxWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Checks both the check box and its wrapper, which is what setCheckBoxVisible toggles.
   */
  public boolean isCheckBoxVisible(){
      return this.checkBoxWrapper.getVisibility() == View.VISIBLE
          && this.checkBox.getVisibility() == View.VISIBLE;
  }

  public boolean isChecked(){
      return this.checkBox.isChecked();
  }

  public boolean dismissIfShowing() {
    // Returns false without acting when the dialog is not showing, so a repeated call does
    // nothing.
    if (this.isShowing()) {
      this.dismiss();
      return true;
    }
    return false;
  }
}
