/*
 * Dispatches clicks from a ConfirmDialog's three buttons to the matching handler on that dialog.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.view.View;

final class ConfirmDialogClickListener implements View.OnClickListener
{
    final ConfirmDialog dialog;

    ConfirmDialogClickListener(ConfirmDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // Views are matched by identity against the dialog's button fields; a click from any other
        // view is ignored.
        if (this.dialog.firstButton == view)
        {
            dialog.onFirstButtonClick();
        }
        else if (this.dialog.secondButton == view)
        {
            dialog.onSecondButtonClick();
        } else if (this.dialog.closeButton == view) {
            dialog.onCloseButtonClick();
        }
    }
}
