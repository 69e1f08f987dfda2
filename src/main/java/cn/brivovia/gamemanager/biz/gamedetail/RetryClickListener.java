/*
 * Click listener on the remote page's header title that calls the page's resetScroll.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
  final RemotePage remotePage;

  RetryClickListener(RemotePage remotePage) {
    this.remotePage = remotePage;
  }

  @Override
  public void onClick(View v) {
    remotePage.resetScroll();
  }
}
