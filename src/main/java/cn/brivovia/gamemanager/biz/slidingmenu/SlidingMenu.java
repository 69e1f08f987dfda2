/*
 * Lays out two full-size frames, a menu frame underneath and a content frame on top, and reveals
 * the menu by moving the content frame right with translationX. Every offset change, whether from
 * a drag, an animated slide or an instant jump, ends in applyOffsetEffects, which shows or hides
 * the menu frame, fades it by fadeDegree and redraws, so that dispatchDraw can paint the edge
 * shadow. onInterceptTouchEvent decides on the down and the first moves whether a horizontal drag
 * takes over. onTouchEvent then follows the finger and settles open or closed on release. Closing
 * runs onClosed, which applies a pending enable result before notifying the listener.
 */
package cn.brivovia.gamemanager.biz.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu behind the activity's content. The content slides right to uncover the menu, by a drag
 * or by showMenu/toggle, and slides back by showContent.
 * <p>
 * Besides setSlidingEnabled, the main screen steers dragging with a few flags: a lock (no drag
 * starts while set), an auto-enable request (the next touch clears the lock and enables dragging;
 * with "add event" that same touch may already start a drag), and an enable result that applies
 * once the menu has closed.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    /**
     * Milliseconds for an animated slide in slideTo.
     */
    private static final int ANIMATION_DURATION = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private View menuView;
    private Drawable shadowDrawable;
    private int shadowWidth;
    /**
     * Width of content left visible at the right when the menu is open; openOffset is the view
     * width minus this, e.g. 1080 - 200 = 880.
     */
    private int behindOffset;
    /**
     * Fade applied to the menu when closed: its alpha runs from 1 - fadeDegree at offset 0 up to 1
     * when fully open.
     */
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    /**
     * In pixels; a move must pass it to count as a drag, and three of it make the left-edge zone
     * of margin mode.
     */
    private final int touchSlop;
    private final List<View> ignoredViews = new ArrayList<View>();
    private OnSlidingStateChangeListener onClosedListener;

    /**
     * Set as soon as showMenu or showContent starts, so during an animation it holds the target
     * state rather than the on-screen one.
     */
    private boolean menuShowing;
    private boolean slidingEnabled = true;
    private boolean needLock;
    private boolean needAutoEnable;
    private boolean needAddEvent;
    /**
     * Read only by onClosed, which clears it and copies enableResult into slidingEnabled; setting
     * enableResult alone changes nothing.
     */
    private boolean needEnable;
    private boolean enableResult;

    /** True while a drag of the content is under way. */
    private boolean dispatchTouchEvent;
    /**
     * Decided once on ACTION_DOWN and read by every ACTION_MOVE of the same gesture.
     */
    private boolean gestureAllowed;
    private float downX;
    private float downY;
    /**
     * Content offset at the down; a drag places the content at this plus the finger's horizontal
     * travel.
     */
    private float downOffset;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Adding behind first puts the menu under the content both in drawing and in touch order;
        // only above is ever translated.
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden until an offset above 0 is applied, so a closed menu costs no drawing.
        behind.setVisibility(View.INVISIBLE);
    }

    public void setMode(int mode) {
        // Only LEFT is supported.
    }

    public void setTouchModeAbove(int mode) {
        this.touchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        this.shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        this.shadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        this.behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
    }

    /**
     * With SLIDING_CONTENT the views of the activity's content frame move into the sliding layer
     * and this menu takes their place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            // Always index 0, because removing a child shifts the rest down; its own LayoutParams
            // are kept so it sizes the same in the new parent.
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            content.removeViewAt(0);
            above.addView(child, lp);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        // Clearing first lets setMenu be called again without stacking menus.
        behind.removeAllViews();
        // Inflating against behind without attaching gives menuView FrameLayout LayoutParams,
        // which prepareMenu relies on when it casts them.
        menuView = LayoutInflater.from(getContext()).inflate(layoutResId, behind, false);
        behind.addView(menuView);
    }

    /** Leaves the menu laid out at its open width and hidden, with the content in place. */
    public void prepareMenu() {
        // The right margin makes the menu as wide as openOffset once this view has its width; call
        // after setMenu and setBehindOffsetRes, since both values are read here.
        if (menuView != null) {
            ((LayoutParams) menuView.getLayoutParams()).rightMargin = behindOffset;
            menuView.requestLayout();
        }
        menuShowing = false;
        // Jumps to closed without animation and without onClosed, so no pending enable is applied
        // and the listener is not called.
        setOffset(0);
    }

    public void setOnClosedListener(OnSlidingStateChangeListener listener) {
        this.onClosedListener = listener;
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void setSlidingEnabled(boolean enabled) {
        // Only gates new drags in canStartDrag; toggle and showMenu still work, and onClosed may
        // overwrite this value.
        this.slidingEnabled = enabled;
    }

    /** Whether dragging is enabled (the value setSlidingEnabled set). */
    public boolean isMenuOpened() {
        return slidingEnabled;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setNeedEnable(boolean need) {
        this.needEnable = need;
    }

    public void setEnableResult(boolean result) {
        this.enableResult = result;
    }

    public boolean getIsDispatchTouchEvent() {
        return dispatchTouchEvent;
    }

    public void setNeedAutoEnable(boolean need) {
        this.needAutoEnable = need;
    }

    public void setNeedAddEvent(boolean need) {
        this.needAddEvent = need;
    }

    public void setNeedLock(boolean lock) {
        this.needLock = lock;
    }

    public void toggle() {
        if (menuShowing) {
            showContent(true);
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menuShowing = true;
        slideTo(openOffset(), true);
    }

    public void showContent(boolean animate) {
        // A content still partly dragged counts as open, so closing it fires onClosed; a call
        // while already closed and at rest fires nothing.
        boolean wasShowing = menuShowing || above.getTranslationX() != 0;
        menuShowing = false;
        slideTo(0, animate);
        if (wasShowing) {
            // Runs right away, before an animated slide has finished.
            onClosed();
        }
    }

    private void onClosed() {
        if (needEnable) {
            needEnable = false;
            slidingEnabled = enableResult;
        }
        if (onClosedListener != null) {
            onClosedListener.onSlidingStateChanged();
        }
    }

    private int openOffset() {
        // Before the first layout getWidth is 0, so the display width is used; a behindOffset
        // wider than the view clamps the open offset to 0.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    private void slideTo(final float offset, boolean animate) {
        // Stops any running slide so two animations don't both drive translationX.
        above.animate().cancel();
        // When the view is not on screen an animation would show nothing, so the offset is set at
        // once.
        if (animate && isShown()) {
            // Shown up front so the menu stays visible while the content slides shut; at offset 0
            // it is hidden again.
            behind.setVisibility(View.VISIBLE);
            above.animate().translationX(offset).setDuration(ANIMATION_DURATION)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame reads the animated translation, keeping visibility, fade
                            // and shadow in step with the content.
                            applyOffsetEffects(above.getTranslationX());
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The end action re-applies the exact target, so the final visibility
                            // and alpha match it.
                            setOffset(offset);
                        }
                    }).start();
        } else {
            setOffset(offset);
        }
    }

    private void setOffset(float offset) {
        above.setTranslationX(offset);
        applyOffsetEffects(offset);
    }

    private void applyOffsetEffects(float offset) {
        behind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        int open = openOffset();
        // Fraction runs from 0 closed to 1 open, with a guard against dividing by zero; e.g.
        // offset 440 of 880 with fadeDegree 0.35 gives alpha 1 - 0.35 * 0.5 = 0.825.
        float fraction = open == 0 ? 0 : offset / open;
        behind.setAlpha(1 - fadeDegree * (1 - fraction));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the shadow sits over the menu, in the strip just left of the
        // content edge; e.g. left 880 and shadowWidth 20 give bounds 860 to 880.
        super.dispatchDraw(canvas);
        float left = above.getTranslationX();
        if (shadowDrawable != null && shadowWidth > 0 && left > 0) {
            shadowDrawable.setBounds((int) left - shadowWidth, 0, (int) left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            // A hidden view, or one with no visible area, never blocks a drag.
            if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called once per gesture from the ACTION_DOWN branch; the edge zone is three touch slops
     * wide, e.g. 72 px for a 24 px slop, measured in this view's coordinates.
     */
    private boolean canStartDrag(MotionEvent ev) {
        if (!slidingEnabled || needLock || touchModeAbove == TOUCHMODE_NONE || isInIgnoredView(ev)) {
            return false;
        }
        // In margin mode a closed menu opens only from a drag that starts at the left edge.
        return menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN || ev.getX() < touchSlop * 3;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = above.getTranslationX();
                // Reset so a drag flag from the previous gesture does not carry over.
                dispatchTouchEvent = false;
                boolean autoEnabled = false;
                // The request is used up on this down whatever happens next.
                if (needAutoEnable) {
                    needAutoEnable = false;
                    needLock = false;
                    slidingEnabled = true;
                    autoEnabled = true;
                }
                // If this down used an auto-enable request and no add-event request is set, the
                // gesture stays undraggable, so it only unlocks and the next touch may drag;
                // otherwise canStartDrag alone decides.
                gestureAllowed = (!autoEnabled || needAddEvent) && canStartDrag(ev);
                // Cleared on every down, so an add-event request matters only for the down that
                // uses an auto-enable request.
                needAddEvent = false;
                // A tap on the uncovered content closes an open menu.
                return menuShowing && downX >= downOffset;
            // Reached when a child took the down; e.g. dx 30, dy 10 and slop 24 with the menu
            // closed take over, while any leftward move would not.
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (gestureAllowed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && (menuShowing ? dx < 0 : dx > 0)) {
                    dispatchTouchEvent = true;
                    // Shown before the first offset change so the menu is visible from the first
                    // frame of the drag.
                    behind.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down reaching here found no child to take it; the gesture is claimed only when
                // the menu is open, so its release can close it.
                return menuShowing;
            case MotionEvent.ACTION_MOVE:
                if (dispatchTouchEvent) {
                    // Clamped to between 0 and the open offset; e.g. downOffset 880 and 300 px of
                    // leftward travel give 580.
                    float offset = Math.max(0, Math.min(openOffset(), downOffset + ev.getX() - downX));
                    setOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dispatchTouchEvent) {
                    dispatchTouchEvent = false;
                    // Settles by position: with an open offset of 880, a release at 500 is past
                    // 440 and opens, one at 400 closes.
                    if (above.getTranslationX() > openOffset() / 2f) {
                        showMenu();
                    } else {
                        showContent(true);
                    }
                } else if (menuShowing) {
                    showContent(true);
                }
                return true;
            default:
                return true;
        }
    }
}
