/*
 * Drives the detail panel's visibility around its animation: a show animation makes the panel
 * visible as it starts, and a hide animation tears it down when it ends.
 */
package cn.brivovia.gamemanager.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * 显示详情
 */
class AssistantVisibilityListener implements Animation.AnimationListener {

    /**
     * True for the show animation, false for the hide one.
     */
    final boolean toVisible;
    final AssistantActivity activity;

    AssistantVisibilityListener(AssistantActivity assistantActivity, boolean visibility) {
        activity = assistantActivity;
        toVisible = visibility;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        if (toVisible) {
            activity.detailView.getRootView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Order matters here: the panel is hidden, released and detached from the menu, and the
        // field is cleared last because each earlier step reads it.
        if (!toVisible) {
            activity.detailView.getRootView().setVisibility(View.GONE);
            activity.detailView.release();
            activity.menuView.removeView(activity.detailView.getRootView());
            activity.detailView = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
