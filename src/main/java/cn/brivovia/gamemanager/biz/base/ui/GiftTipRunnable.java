/*
 * Runs on the main thread after a positive gift check and shows an animation toast over the
 * activity's decor view. The toast carries a title with the game name, a partly coloured subtitle
 * and the gift icon. Clicks go to GiftListClickListener, which gets both this runnable and the
 * toast.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.brivovia.gameb.R;

class GiftTipRunnable implements Runnable {
    GiftTipRunnable(GiftCheckRunnable giftcheckrunnable) {
        parent = giftcheckrunnable;
    }

    @Override
    public void run() {
        AnimationToast tip = AnimationToast.createSimple(parent.popup.anchorActivity, parent.popup.anchorActivity.getWindow().getDecorView());
        AnimationToastView tipView = new AnimationToastView(parent.popup.anchorActivity);
        // The game name is wrapped in square brackets ahead of the fixed text, e.g. name "Go"
        // gives "[Go]" followed by it.
        tipView.setTitleText((new StringBuilder("[")).append(parent.popup.record.gameName).append("]\u6709\u53EF\u9886\u793C\u5305\uFF0C").toString());
        SpannableStringBuilder tipText = new SpannableStringBuilder("\u8BF7\u70B9\u51FB\u9886\u53D6");
        // Colours from the second character to the end in opaque 0xffff8800. Flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge would not take the colour.
        tipText.setSpan(new ForegroundColorSpan(0xffff8800), 1, "\u8BF7\u70B9\u51FB\u9886\u53D6".length(), 33);
        tipView.setSubtitle(null, tipText);
        tipView.setIconResId(R.drawable.toast_icon_gift);
        tip.setContent(tipView.getView());
        tip.setDuration(1);
        tip.setClickListener(new GiftListClickListener(this, tip));
        tip.show();
    }

    final GiftCheckRunnable parent;
}
