/*
 * Auto-scrolling image banner built from a ViewSwitcher of two BannerPageView pages plus an
 * IndicatorView of dots. setData supplies the image URLs. A page switch loads the neighbouring
 * item into the switcher's hidden page, then animateSwitch records currentPosition, slides the
 * pages and notifies the OnSwitchListener. startAutoScroll and stopAutoScroll manage the timer and
 * the AutoScrollHandler messages that call showNextPage, and the pages pause them during a touch.
 * lock guards data across setData, releaseImages, getDataCount and drawing.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.cache.ImageLoader;

import java.util.Timer;

/**
 * 自动轮播view
 */
public class SlideBannerView extends ViewGroup implements View.OnClickListener,
		ViewSwitcher.ViewFactory {
	/**
	 * Dot radius, indicator padding and dot gap in dp, converted to pixels in init.
	 */
	private static int dotRadiusDp = 3;
	private static int marginDp = 3;
	private static int dotGapDp = 8;
	OnImageClickListener onImageClickListener;
	private OnSwitchListener onSwitchListener;

	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	GestureDetector gestureDetector;
	Timer autoScrollTimer;

	ViewSwitcher viewSwitcher;
	private IndicatorView indicator;

	String[] data;
	Bitmap placeholderBitmap;
	int iconSize;
	int placeholderColor;

	/**
	 * Index of the item shown; it is updated when a switch starts, not when its animation ends.
	 */
	int currentPosition = 0;
	private int padding;
	int dotGap;
	int dotRadius;
	int viewWidth;
	int viewHeight;
	private Context context;
	private int slideViewHeight;

	/**
	 * Guards data; BannerPageView also holds it while drawing.
	 */
	final Object lock = new Object();
	Handler handler = new AutoScrollHandler(this);

	public SlideBannerView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_lg_s);
		placeholderColor = this.context.getResources().getColor(R.color.assistant_default_img_bg_color);

		// context must be an Activity, since the display metrics come through its window manager;
		// any other Context fails this cast.
		gestureDetector = new GestureDetector(context,
				new SlideGestureListener(this));
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		viewSwitcher = new ViewSwitcher(this.context);
		viewSwitcher.setFactory(this);
		viewSwitcher.setOnClickListener(this);

		indicator = new IndicatorView(this, this.context);

		addView(viewSwitcher);
		addView(indicator);
		
		// At density 3 this gives a radius of 9, padding of 9 and a gap of 24 pixels.
		float dp2px = JsonUtils.getDensity(this.context);
		dotRadius = (int) (dotRadiusDp * dp2px);
		padding = (int) (marginDp * dp2px);
		dotGap = (int) (dotGapDp * dp2px);

		slideViewHeight = this.context.getResources().getDimensionPixelSize(R.dimen.slide_view_height);
	}


	public void setData(String[] newData) {
		synchronized (lock) {
			// The old URLs' bitmaps are evicted before the array is replaced, and the lock keeps
			// drawing from running between the two steps.
			releaseImages();
			data = newData;
			invalidateCurrentView();
		}
	}

	public void invalidateCurrentView() {
		getCurrentView().invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// The height is always 3/8 of the given width, so 1080 gives 405; the height spec is
		// ignored.
		setMeasuredDimension(width, width * 3 / 8);    
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		viewWidth = r - l;
		viewHeight = b - t;

		viewSwitcher.layout(0, 0, viewWidth, viewHeight);
		// The indicator spans 2 × radius + padding and ends padding above the bottom; with radius
		// and padding of 9 and a height of 405 it covers 369 to 396.
		int indicatorHeight = dotRadius * 2 + padding * 2;
		indicator.layout(0, viewHeight - indicatorHeight, viewWidth, viewHeight - padding);
		getCurrentView().layout(0, 0, viewWidth, viewHeight);
	}

	public BannerPageView getNextView() {
		return (BannerPageView) viewSwitcher.getNextView();
	}

	public BannerPageView getCurrentView() {
		return (BannerPageView) viewSwitcher.getCurrentView();
	}

	@Override
	public View makeView() {
		return new BannerPageView(this, context);
	}

	/**
	 * With forward set, the incoming page slides in from the right and the old one slides out to
	 * the left; backward mirrors this. dragOffset is how far the finger already moved, so a drag
	 * of 270 on width 1080 gives percent 0.25: the incoming page starts at 0.75 of its width, the
	 * outgoing page goes from -0.25 to -1, and the slide takes 400 × 0.75 = 300 ms. The switcher's
	 * next page must already hold the right position, which prepareSwitch arranges.
	 */
	public void animateSwitch(boolean forward, float dragOffset, float maxX) {
		BannerPageView nextView = getNextView();
		currentPosition = nextView.position;
		indicator.invalidate();
		float percent = Math.abs(dragOffset) / maxX;
		// Clamped so a drag longer than the width yields a duration of zero rather than a negative
		// one.
		if (percent > 1) {
			percent = 1;
		}

		float fromXValue;
		float toXValue;
		float inXValue;
		if (forward) {
			fromXValue = 1 - percent;
			toXValue = -1;
			inXValue = -percent;
		} else {
			fromXValue = percent - 1;
			toXValue = 1;
			inXValue = percent;
		}
		TranslateAnimation inAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, fromXValue,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
		TranslateAnimation outAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, inXValue,
				TranslateAnimation.RELATIVE_TO_SELF, toXValue,
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);

		long duration = (long) (400 * (1.0f - percent));
		inAnimation.setDuration(duration);
		outAnimation.setDuration(duration);

		viewSwitcher.setInAnimation(inAnimation);
		viewSwitcher.setOutAnimation(outAnimation);
		viewSwitcher.showNext();

		if (onSwitchListener != null) {
			onSwitchListener.onSwitch(this, this.currentPosition);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) ? true : super
				.onTouchEvent(event);
	}

	public int getDataCount() {
		synchronized (lock) {
			return data == null ? 0 : data.length;
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void releaseImages() {
		synchronized (lock) {
			int dataCount = data == null ? 0 : data.length;
			for (int i = 0; i < dataCount; i++) {
				ImageLoader.evictBitmap(data[i]);
			}
		}
	}

	/**
	 * Called for message 0; -100 makes prepareSwitch choose the following item, and offset 0 gives
	 * the full 400 ms slide.
	 */
	final void showNextPage() {
		if (getDataCount() == 0) {
			return;
		}

		BannerPageView currentView = (BannerPageView) viewSwitcher
				.getCurrentView();
		currentView.prepareSwitch(-100);
		animateSwitch(true, 0, viewSwitcher.getWidth());
	}

	public void stopAutoScroll() {
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
		}

		// Removing the queued messages as well stops a page flip already posted by the timer and
		// any pending timer restart.
		handler.removeMessages(0);
		handler.removeMessages(1);
	}

	public void startAutoScroll() {
		stopAutoScroll();

		// Message 1 arrives after 3000 ms and its timer fires at once, so the first flip comes
		// about 3 s after this call and then every 3 s.
		handler.sendEmptyMessageDelayed(1, 3000);
	}

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

    public OnImageClickListener getmOnImageClickListner() {
        return onImageClickListener;
    }

    public void setmOnImageClickListner(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * Clicks on the switcher reach the same listener as single taps on a page.
     */
    @Override
    public void onClick(View v) {
        if(null!=onImageClickListener){
            onImageClickListener.onImageClick();
        }
    }
}
