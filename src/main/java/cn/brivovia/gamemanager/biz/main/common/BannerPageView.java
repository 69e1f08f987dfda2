/*
 * One page of the slide banner: it draws the image for its position from the banner's URL array,
 * or a placeholder until the loader calls back, and turns raw touch into page switches. Gesture
 * callbacks from SlideGestureListener move it through touchState. prepareSwitch sets the
 * switcher's other page to the neighbouring item, and onDraw paints both pages shifted by the
 * drag. A long enough drag or fling hands off to the banner's animateSwitch, and data and counts
 * are read from the banner under its shared lock.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;
import cn.brivovia.gamemanager.module.cache.ImageLoadCallback;
import cn.brivovia.gamemanager.module.cache.ImageLoader;

class BannerPageView extends View implements ImageLoadCallback {
	private int viewHeight;
	private int viewWidth;

	private int dragDirection;
	/**
	 * Index into banner.data shown by this page; prepareSwitch rewrites it for the page about to
	 * come in.
	 */
	int position = 0;

	final SlideBannerView banner;
	private boolean dragged = false;

	/**
	 * 0 is idle, 1 is finger down, 0x20 is a mostly vertical scroll that is ignored until the next
	 * down, and 0x40 is a horizontal drag that onDraw renders.
	 */
	private int touchState = 0;
	/**
	 * Start x minus current x, so it is positive when the finger has moved left; down at 500 and
	 * now at 300 gives 200.
	 */
	private int dragOffset;
	private boolean flinged;

	public BannerPageView(SlideBannerView banner, Context context) {
		super(context);
		this.banner = banner;
	}

	/**
	 * Sets view to the item before positionFromView, wrapping around, so with 4 items 0 gives 3.
	 * Does nothing when there is no data.
	 */
	private synchronized void setPreviousPosition(BannerPageView view,
			int positionFromView) {
		int dataCount = banner.getDataCount();
		if (dataCount == 0)
			return;

		if (positionFromView <= 0) {
			view.position = dataCount - 1;
		} else {
			view.position = positionFromView - 1;
		}
	}

	/**
	 * Sets view to the item after positionFromView, wrapping around, so with 4 items 3 gives 0.
	 */
	private synchronized void setNextPosition(BannerPageView view,
			int positionFromView) {
		int dataCount = banner.getDataCount();
		if (dataCount == 0)
			return;

		if (positionFromView >= (dataCount - 1)) {
			view.position = 0;
		} else {
			view.position = positionFromView + 1;
		}
	}

	/**
	 * A positive value (finger moving right) loads the previous item into the switcher's next page
	 * and returns false; zero or negative loads the following item and returns true. The next page
	 * is laid out to the banner size so it can be drawn before it is shown.
	 */
	boolean prepareSwitch(int xVelocity) {
		BannerPageView nextView = banner.getNextView();
		BannerPageView currentView = banner.getCurrentView();
		boolean forward;
		if (xVelocity > 0) {
			setPreviousPosition(nextView, currentView.position);
			forward = false;
		} else {
			setNextPosition(nextView, currentView.position);
			forward = true;
		}
		nextView.layout(nextView.getLeft(), nextView.getTop(), banner.viewWidth,
				banner.viewHeight);
		return forward;
	}

	private void drawImage(Canvas canvas) {
		boolean loading = true;

		// Held for the whole draw so setData cannot swap or evict the URLs in the middle of a
		// frame.
		synchronized (banner.lock) {
			int dataCount = banner.data == null ? 0 : banner.data.length;
			if (dataCount > 0) {
				// Passing this as the callback lets onLoaded repaint the page once an image that
				// was not yet cached arrives.
				RecyclableBitmapDrawable bd = ImageLoader.loadBitmap(banner.data[position], this,
								viewWidth, viewHeight, 0.0F);
				if (bd != null) {
					loading = false;
					Bitmap bitmap = bd.getBitmap();
					Rect src = new Rect(0, 0, bitmap.getWidth(),
							bitmap.getHeight());
					Rect des = new Rect(0, 0, viewWidth, viewHeight);
					if (!bitmap.isRecycled()) {
						canvas.drawBitmap(bitmap, src, des, null);
					}
				}
			}

			if (loading) {
				canvas.drawColor(banner.placeholderColor);
				// Centres the icon, so width 1080 and icon 144 give 540 - 72 = 468.
				int horizontalBase = (viewWidth >> 1) - (banner.iconSize >> 1);
				int verticalBase = (viewHeight >> 1) - (banner.iconSize >> 1);
				canvas.drawBitmap(banner.placeholderBitmap, horizontalBase,
						verticalBase, null);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// During a horizontal drag the other page is drawn first, beside this one, and then this
		// page is shifted left by dragOffset.
		if ((touchState & 0x40) != 0) {
			canvas.save();
			// With width 1080 and offset 200 the next page sits at x = 880 and enters from the
			// right; with offset -200 it sits at -880 and enters from the left.
			if (dragOffset > 0) {
				canvas.translate(viewWidth - dragOffset, 0);
			} else {
				canvas.translate(-(viewWidth + dragOffset), 0);
			}
			BannerPageView nextView = banner.getNextView();
			// Cleared so the nested onDraw draws only the image and does not recurse into drag
			// drawing.
			nextView.touchState = 0;
			nextView.onDraw(canvas);
			canvas.restore();

			canvas.save();
			canvas.translate(-dragOffset, 0);
		}
		drawImage(canvas);

		if ((touchState & 0x40) != 0) {
			canvas.restore();
		}
	}

	@Override
	protected void onSizeChanged(int viewWidth, int viewHeight,
			int oldviewWidth, int oldviewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		super.onSizeChanged(viewWidth, viewHeight, oldviewWidth, oldviewHeight);
	}

	public void handleScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		try {
			int deltaX = (int) e1.getX() - (int) e2.getX();
			int deltaY = (int) e1.getY() - (int) e2.getY();
			// The first scroll after a down decides the gesture: it counts as horizontal only when
			// |dx| is more than twice |dy|, so dx 30, dy 10 drags while dx 30, dy 20 is set aside.
			if (touchState == 1) {
				dragDirection = 0;
				if (Math.abs(deltaX) > Math.abs(deltaY) * 2) {
					touchState = 0x40;
					dragOffset = deltaX;
					// The negated offset makes a leftward drag (positive offset) prepare the
					// following item.
					prepareSwitch(-dragOffset);
				} else
					touchState = 0x20;
			} else if ((touchState & 0x40) != 0) {
				dragOffset = deltaX;
				if (dragOffset != 0) {
					int de = deltaX > 0 ? 1 : -1;
					// When the drag crosses back over its start point, the incoming page is
					// re-prepared with the other neighbour.
					if (de != dragDirection) {
						prepareSwitch(-deltaX);
						dragDirection = de;
					}
				}
			}
			dragged = true;
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void handleFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			touchState = 0;
			flinged = true;
			// Movement to the right is positive here, which is the opposite sign of dragOffset.
			int deltaX = (int) e2.getX() - (int) e1.getX();

			// Flings of 50 pixels or less only repaint; otherwise the flag returned by
			// prepareSwitch becomes the forward argument of animateSwitch.
			if (Math.abs(deltaX) > 50) {
				boolean isBackWard = prepareSwitch(deltaX);
				banner.animateSwitch(isBackWard, dragOffset, viewWidth);
				dragOffset = 0;
			} else {
				invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleDown(MotionEvent e) {
		flinged = false;
		dragOffset = 0;
		touchState = 1;
	}

	public void handleSingleTap(MotionEvent e) {
		if(null!=banner.onImageClickListener){
            banner.onImageClickListener.onImageClick();
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean ret = true;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Auto-scroll stops while the finger is down and restarts on up or cancel, so the page does not
			// change under the finger.
			banner.stopAutoScroll();
			banner.gestureDetector.onTouchEvent(e);
			break;
		case MotionEvent.ACTION_MOVE:
			banner.gestureDetector.onTouchEvent(e);
			break;
		case MotionEvent.ACTION_UP:
			banner.startAutoScroll();
			banner.gestureDetector.onTouchEvent(e);

			// Finishes a drag that the detector did not report as a fling: more than 50 pixels
			// switches pages, forward when the finger moved left, and anything less snaps back by
			// repainting with the state cleared.
			if (!flinged && (touchState & 0x40) != 0) {
				touchState = 0;
				boolean isBackWard;
				if (Math.abs(dragOffset) > 50) {
					isBackWard = dragOffset > 0 ? true : false;
					banner.animateSwitch(isBackWard, dragOffset, viewWidth);
				} else {
					invalidate();
					dragOffset = 0;
					if (dragged) {
						dragged = false;
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			banner.startAutoScroll();
			banner.gestureDetector.onTouchEvent(e);
			// Clears the drag so the next draw shows this page unshifted.
			touchState = 0;
			dragOffset = 0;
			dragged = false;
			invalidate();
			break;
		default:
			// Other actions go to the detector first and fall back to View handling only when the
			// detector does not consume them.
			if (!banner.gestureDetector.onTouchEvent(e)) {
				ret = super.onTouchEvent(e);
			}
			break;
		}

		return ret;
	}

	@Override
	public void onLoaded(final String url, Drawable bd) {
		// postInvalidate works from any thread, so the repaint is queued whatever thread the
		// loader calls from; drawImage then fetches the image again.
		postInvalidate();
	}

	@Override
	public void onFailed(String url, Drawable failedBitmap) {
	}
}
