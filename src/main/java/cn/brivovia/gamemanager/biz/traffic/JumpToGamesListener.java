/*
 * Opens MainActivity when the traffic toast is clicked, asking it through the request extra to
 * jump to the my-games page.
 */
package cn.brivovia.gamemanager.biz.traffic;

import android.content.Intent;
import android.view.View;

import cn.brivovia.gamemanager.activity.MainActivity;

class JumpToGamesListener implements View.OnClickListener {
    final TrafficNotifyTask task;

    JumpToGamesListener(TrafficNotifyTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(task.monitor.app, MainActivity.class);
        // The application context is not an Activity, so Android needs the new-task flag to start
        // an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", "request_jump_to_my_games_page");
        task.monitor.app.startActivity(intent);
    }
}
