/*
 * Holds the AssistantActivity it was built for and answers each click with an empty onClick
 * handler.
 */
package cn.brivovia.gamemanager.activity;

import android.view.View;

class AssistantClickListener implements View.OnClickListener {

    final AssistantActivity activity;

    AssistantClickListener(AssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }

}
