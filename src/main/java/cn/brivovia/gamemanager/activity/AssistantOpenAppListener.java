/*
 * Opens the main activity from the assistant, first counting a stat event tagged with the referer
 * and a same-day flag of 1 or 0.
 */
package cn.brivovia.gamemanager.activity;

import android.content.Intent;
import android.view.View;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.n.StatReporter;

/**
 * 返回主界面
 */
class AssistantOpenAppListener implements View.OnClickListener {

    final AssistantActivity activity;

    AssistantOpenAppListener(AssistantActivity assistantActivity) {
        activity = assistantActivity;
    }

    @Override
    public void onClick(View v) {
        // When the last-open time is unset it defaults to now, so a first open counts as today and
        // the flag becomes 1.
        boolean isInFix = cn.brivovia.gamemanager.lib.util.JsonUtils.isToday(BrivoViaClientApplication.instance().getPreferences().getLong("pref_last_open_client", System.currentTimeMillis()));
        StatReporter.getInstance().countStat("btn_gobackninegame`glzs`" + activity.referer + "`" + (isInFix ? 1 : 0));
        Intent intent = new Intent(activity, MainActivity.class);
        Intent originIntent = activity.getIntent();
        // Launch extras are carried over only when the activity was not relaunched from recent
        // tasks, so old extras are not passed on again.
        if ((originIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            intent.putExtras(originIntent);
        }
        activity.startActivity(intent);
    }
}
