/*
 * Animation listener that finishes the assistant activity when the animation ends, so the screen
 * closes only after the transition has played.
 */
package cn.brivovia.gamemanager.activity;

import android.view.animation.Animation;

/**
 * 过渡效果
 */
class AssistantAnimationFinishListener implements Animation.AnimationListener {

    final AssistantActivity activity;

    AssistantAnimationFinishListener(AssistantActivity assistantActivity) {
        activity = assistantActivity;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
