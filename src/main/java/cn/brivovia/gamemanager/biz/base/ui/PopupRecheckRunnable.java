/*
 * Starts the background gift lookup only when no AnimationToast is on screen; otherwise the lookup
 * is skipped for this dismissal.
 */
package cn.brivovia.gamemanager.biz.base.ui;

class PopupRecheckRunnable implements Runnable {

    PopupRecheckRunnable(PopupAutoDismissRunnable popupautodismissrunnable)
    {
        parent = popupautodismissrunnable;
    }

    @Override
    public void run()
    {
        if(!AnimationToast.isShowing())
            parent.popup.fetchGift();
    }

    final PopupAutoDismissRunnable parent;
}
