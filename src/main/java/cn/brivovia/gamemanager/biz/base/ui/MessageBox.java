/*
 * A full-screen, title-less dialog over a translucent black background, with a title, two
 * messages, two buttons and an optional check box. MessageBoxClickListener sends button clicks to
 * onFirstButtonClick and onSecondButtonClick, which report to the MessageBoxCallback and then
 * dismiss the dialog. Callers set texts, colours and tags through the setters, then call
 * showDialog. showDialog decides whether the second button, the side spacers and the check box
 * appear, and then shows the dialog.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;

public class MessageBox extends Dialog {

  private TextView titleView;
  private TextView messageView;
  private CheckBox checkBox;
  private MessageBoxCallback listener = null;
  private LinearLayout checkBoxWrapper;
  Button firstButton;
  Button secondButton;
  private View rightSpacer;
  private View leftSpacer;
  private TextView messageView2;

  public MessageBox(Context context) {
    this(context, null, null, null);
  }

  /**
   * Null text arguments keep the layout's texts; the public constructor passes only nulls.
   */
  private MessageBox(Context context, String msg, String button1, String button2) {
    super(context, android.R.style.Theme_NoTitleBar);
    getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
    this.setContentView(R.layout.message_box);
    checkBox = (CheckBox)this.findViewById(R.id.checkbox);
    titleView = (TextView) this.findViewById(R.id.tvTitle);
    rightSpacer = this.findViewById(R.id.rightSpacer);
    leftSpacer = this.findViewById(R.id.leftSpacer);
    if(msg != null){
      titleView.setText(msg);
    }
    MessageBoxClickListener clickListener = new MessageBoxClickListener(this);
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
    messageView2 = (TextView) this.findViewById(R.id.tvMsg2);
      checkBoxWrapper = (LinearLayout) this.findViewById(R.id.checkboxwrapper);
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
      // The flag is true only when the check box area is visible and ticked; a ticked but hidden
      // box reports false.
      callback.onFirstButtonClick(isCheckBoxVisible() && isChecked());
    }
    // Dismisses after the callback, and also when no listener is set.
    dismissIfShowing();
  }

  final void onSecondButtonClick() {
    MessageBoxCallback callback = this.getListener();
    if (callback != null) {
      callback.onSecondButtonClick(isCheckBoxVisible() && isChecked());
    }

    dismissIfShowing();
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

  public void setMessageText2(String text) {
    // The second message line appears only once this is called.
    this.messageView2.setVisibility(View.VISIBLE);
    this.messageView2.setText(text);
  }

  public void setColoredMessage(String messageText, int startPosition, int colorId) {
    // Colours from startPosition to the end of the text, and colorId goes straight to
    // ForegroundColorSpan as an ARGB colour. For "Size 12MB" with startPosition 5, only "12MB" is
    // coloured. startPosition must lie between 0 and the text length, or setSpan throws.
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(messageText);
    spannableStringBuilder.setSpan(new ForegroundColorSpan(colorId), startPosition, spannableStringBuilder.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.messageView.setText(spannableStringBuilder);
  }

  public void setMessageTag(Object object) {
    this.messageView.setTag(object);
  }

  public Object getMessageTag() {
    return this.messageView.getTag();
  }

  public void setTitleTag(Object object) {
    this.titleView.setTag(object);
  }

  public Object getTitleTag() {
    return this.titleView.getTag();
  }

  public void setCheckBoxText(String text){
      this.checkBox.setText(text);
  }

  public void setChecked(boolean checked){
      this.checkBox.setChecked(checked);
  }

  public void setCheckBoxVisible(boolean visible){
      this.checkBoxWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Checks both the wrapper's and the check box's own visibility. setCheckBoxVisible and
   * showDialog toggle only its wrapper.
   */
  public boolean isCheckBoxVisible(){
      return this.checkBoxWrapper.getVisibility() == View.VISIBLE
          && this.checkBox.getVisibility() == View.VISIBLE;
  }

  public boolean isChecked(){
      return this.checkBox.isChecked();
  }

  public void setCheckBoxTag(Object object) {
      this.checkBox.setTag(object);
  }

  public boolean dismissIfShowing() {
    if (this.isShowing()) {
      this.dismiss();
      return true;
    }
    return false;
  }

  public boolean showDialog(boolean hasCancel, boolean hasCheckBox) {
    // Returns false and changes nothing when the dialog is already showing; otherwise returns
    // true.
    if (this.isShowing())
      return false;
    if (hasCancel) {
      this.secondButton.setVisibility(View.VISIBLE);
    } else {
      this.secondButton.setVisibility(View.GONE);
    }
    // The spacers are shown only when the second button is hidden, and hidden when it is shown.
    int visibility = hasCancel ? View.GONE : View.VISIBLE;
    this.rightSpacer.setVisibility(visibility);
    this.leftSpacer.setVisibility(visibility);

    if (hasCheckBox) {
         // isCheckBoxVisible reads this wrapper visibility, so it also decides the flag passed to
         // the callback.
         this.checkBoxWrapper.setVisibility(View.VISIBLE);
    } else {
         this.checkBoxWrapper.setVisibility(View.GONE);
    }

    try {
      // An exception from show is printed and swallowed, and the method still returns true.
      this.show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return true;
  }
}
