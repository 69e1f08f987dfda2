/*
 * Touch listener for the remote page's WebView that requests focus on press and release when the
 * view lacks it. Returning false leaves the event to the WebView's own handling.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.view.MotionEvent;
import android.view.View;

class FocusTouchListener implements View.OnTouchListener {

  final RemotePage page;

  FocusTouchListener(RemotePage page) {
    this.page = page;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_UP:
        if (!v.hasFocus()) {
          v.requestFocus();
        }
        break;
    }
    return false;
  }
}
