/*
 * Sends clicks from a MessageBox's two buttons to that dialog's handlers.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.view.View;

final class MessageBoxClickListener implements View.OnClickListener
{
    final MessageBox dialog;

    MessageBoxClickListener(MessageBox dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        // Views are matched by identity; clicks from any other view do nothing.
        if (this.dialog.firstButton == view)
        {
            dialog.onFirstButtonClick();
        }
        else if (this.dialog.secondButton == view)
        {
            dialog.onSecondButtonClick();
        }
    }
}
