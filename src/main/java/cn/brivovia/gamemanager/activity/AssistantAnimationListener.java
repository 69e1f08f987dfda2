/*
 * When the entry animation ends, reads the referring package name from the launch intent into the
 * activity and starts loading data.
 */
package cn.brivovia.gamemanager.activity;

import android.content.Intent;
import android.view.animation.Animation;

/**
 * 过渡效果
 */
class AssistantAnimationListener implements Animation.AnimationListener {

    final AssistantActivity activity;

    AssistantAnimationListener(AssistantActivity assistantActivity) {
        activity = assistantActivity;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        Intent intent = activity.getIntent();
        // With a null intent, referer keeps its old value and no data is loaded.
        if (intent != null) {
            activity.referer = intent.getStringExtra("pkgName");
            // The extra is removed after it is read, so a later read of this intent gets null
            // instead of the old value.
            intent.removeExtra("pkgName");
            activity.loadData();
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
