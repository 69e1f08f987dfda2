/*
 * Handles clicks on the toast's detail button: it runs the wrapped listener when it is non-null
 * and hides the toast afterwards, the same as ToastClickListener.
 */
package cn.brivovia.gamemanager.biz.util;

import android.view.View;

import cn.brivovia.gamemanager.biz.base.ui.QueuedToast;

final class ToastDetailClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final QueuedToast toast;
    
    ToastDetailClickListener(View.OnClickListener listener, QueuedToast toast) {
        this.listener = listener;
        this.toast = toast;
    }

    @Override
    public void onClick(View v) {
        // The listener is called before hide, and the toast is hidden even when no listener was
        // given.
        if (this.listener != null) {
            this.listener.onClick(v);
        }
        toast.hide();
    }
}
