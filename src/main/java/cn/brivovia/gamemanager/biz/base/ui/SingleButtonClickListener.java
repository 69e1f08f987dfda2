/*
 * Forwards a click on the dialog's button to SingleButtonDialog.onButtonClick, which consults the
 * dismiss callback.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.view.View;

class SingleButtonClickListener implements android.view.View.OnClickListener {

    SingleButtonClickListener(SingleButtonDialog singlebuttondialog)
    {
        dialog = singlebuttondialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.onButtonClick();
    }

    final SingleButtonDialog dialog;
}
