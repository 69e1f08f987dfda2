/*
 * A custom View that measures and draws the page dots itself. setDotDrawable picks the two
 * drawables, and setItemCount and setCurrentItem store state and trigger layout or redraw.
 * onMeasure and onDraw share one geometry: each page gets a slot twice as wide as a dot.
 */
package cn.brivovia.gamemanager.biz.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, centred. With a two-layer dot drawable (such as a
 * TransitionDrawable) layer 0 draws the other pages and layer 1 the current one.
 */
public class SlideShowPageIndicator extends View {

    private Drawable dot;
    private Drawable currentDot;
    private int itemCount;
    private int currentItem;

    public SlideShowPageIndicator(Context context) {
        super(context);
    }

    public SlideShowPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotDrawable(Drawable drawable) {
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() >= 2) {
            dot = ((LayerDrawable) drawable).getDrawable(0);
            currentDot = ((LayerDrawable) drawable).getDrawable(1);
        } else {
            dot = drawable;
            currentDot = drawable;
        }
        requestLayout();
        invalidate();
    }

    public void setItemCount(int count) {
        this.itemCount = count;
        // The count changes the measured width, so a layout is requested as well as a redraw;
        // setCurrentItem only redraws.
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        this.currentItem = item;
        invalidate();
    }

    private int dotSize() {
        // At least 1 px, so a drawable with no intrinsic width (-1) still takes room.
        return dot == null ? 0 : Math.max(dot.getIntrinsicWidth(), 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = dotSize();
        // For example, 5 dots of 16 px ask for 160 px.
        int width = resolveSize(itemCount * size * 2, widthMeasureSpec);
        int height = resolveSize(dot == null ? 0 : Math.max(dot.getIntrinsicHeight(), 1), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dot == null || itemCount <= 0) {
            return;
        }
        int size = dotSize();
        int height = Math.max(dot.getIntrinsicHeight(), 1);
        int step = size * 2;
        // Centres the row, then each dot in its slot. With width 1080 and 5 dots of 16 px this
        // gives (1080-160)/2+8 = 468, so the dots span 468 to 612 with 468 px free on each side.
        int left = (getWidth() - itemCount * step) / 2 + size / 2;
        int top = (getHeight() - height) / 2;
        for (int i = 0; i < itemCount; i++) {
            // A current item outside 0 to itemCount-1 highlights no dot.
            Drawable d = i == currentItem ? currentDot : dot;
            d.setBounds(left + i * step, top, left + i * step + size, top + height);
            d.draw(canvas);
        }
    }
}
