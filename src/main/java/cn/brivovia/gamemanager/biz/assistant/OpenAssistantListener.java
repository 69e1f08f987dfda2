/*
 * When the floating button is clicked while clickable, counts the click and opens
 * AssistantActivity for the button's current package.
 */
package cn.brivovia.gamemanager.biz.assistant;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.brivovia.gamemanager.activity.AssistantActivity;
import cn.brivovia.gamemanager.biz.n.StatReporter;

class OpenAssistantListener implements View.OnClickListener {
    final FloatingButton floatingButton;
    final Context context;

    OpenAssistantListener(FloatingButton fb, Context c) {
        this.floatingButton = fb;
        this.context = c;
    }

    @Override
    public void onClick(View view) {
        if (this.floatingButton.clickable) {
            StatReporter.getInstance().countStat("btn_strategyassistant`yxjm`" + this.floatingButton.pkgName + "`");
            Intent intent = new Intent(this.context, AssistantActivity.class);
            intent.putExtra("pkgName", this.floatingButton.pkgName);
            // NEW_TASK is required because the context may be the application rather than an
            // activity; the activity is also kept out of recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            this.context.startActivity(intent);
        }

    }
}
