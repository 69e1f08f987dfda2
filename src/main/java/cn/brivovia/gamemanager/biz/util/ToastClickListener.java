/*
 * Handles clicks on the whole network toast view: it runs the wrapped listener if one was given,
 * then always hides the toast.
 */
package cn.brivovia.gamemanager.biz.util;

import android.view.View;

import cn.brivovia.gamemanager.biz.base.ui.QueuedToast;

final class ToastClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final QueuedToast toast;
    
    ToastClickListener(View.OnClickListener listener, QueuedToast toast) {
        this.listener = listener;
        this.toast = toast;
    }

    @Override
    public void onClick(View v) {
        // A null listener still lets a click dismiss the toast.
        if (this.listener != null) {
            this.listener.onClick(v);
        }
        toast.hide();
    }
}
