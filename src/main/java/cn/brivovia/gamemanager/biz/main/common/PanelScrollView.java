/*
 * Scroll view that tracks which child panels and ad regions are on screen. Layout changes queue a
 * PanelAreaUpdater on a lazily started BackgroundWorker to cache panel bounds. Scrolls, stops and
 * data changes queue VisibilityUpdater passes, which read those bounds and the ad-region map and
 * post callbacks back through scrollHandler. The ad map, the bounds and the worker are reached
 * through synchronized methods, and every child of the container is cast to AdContainerLayout.
 */
package cn.brivovia.gamemanager.biz.main.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.lib.task.BackgroundWorker;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.List;

public class PanelScrollView extends ScrollView implements DataChangedListener {

	/**
	 * Cleared while scrolling fast and set again by ScrollHandler once scrolling settles;
	 * visibility passes start data loads only while it is true.
	 */
	boolean scrollIdle = true;

	/**
	 * Ad regions keyed by panel index; each value is a list of Integer[]{top, bottom} offsets
	 * inside that panel.
	 */
	private SparseArray adArr;

	private int[][] panelAreas;

	/**
	 * Becomes 1 on a press, then 64 once a drag is mainly horizontal or 32 once mainly vertical;
	 * it stays until the next press.
	 */
	private int touchMode = 0;

	private float lastTouchX;

	private float lastTouchY;

	private ViewGroup containerView;

	private boolean refreshing = false;

	Handler scrollHandler = new ScrollHandler(this);

	private int panelHeight;

	/**
	 * Viewport bounds {0, panel height} that panel coordinates, after the scroll offset is
	 * subtracted, are tested against.
	 */
	int[] visibleRange = new int[] { 0, 0 };

	/**
	 * Scroll offset of the last queued visibility pass; it changes only after a move of more than
	 * 100 px.
	 */
	int lastScrollY = 0;

	private BackgroundWorker areaWorker;

	/**
	 * Content height the cached areas belong to; 0 makes the next layout rebuild them.
	 */
	int contentHeight;

	public PanelScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public PanelScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		int size = this.getContainerView().getChildCount();
		for (int i = 0; i < size; i++) {
			AdContainerLayout item = (AdContainerLayout) this.getContainerView().getChildAt(i);
			if (item.getDataLoadState() == 0) {
				item.onDataLoaded();
			}
		}
	}

	public void resetPanels(boolean scrollTop) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		if (scrollTop) {
			clearAdArr();
			lastScrollY = 0;
			smoothScrollTo(0, 0);
		}
		final int size = this.getContainerView().getChildCount();
		for (int i = 0; i < size; i++) {
			AdContainerLayout item = (AdContainerLayout) this.getContainerView().getChildAt(i);
			if (item.getDataLoadState() != 0) {
				// Loaded panels drop to 3, or to 4 when the position is kept; a later visibility
				// pass turns 3 into a load and 4 into a refresh.
				int state = (scrollTop ? 3 : 4);
				item.setDataLoadState(state, false);
			}
			item.setPanelVisibility(false);
			item.setOnDataChangedListener(this);
		}
		// Zeroing the cache makes updatePanelAreas re-post the bounds, and PanelAreaUpdater then
		// queues a visibility pass.
		contentHeight = 0;
		updatePanelAreas();
		refreshing = false;
	}

	public void releasePanels(boolean scrollTop) {
		// The worker is dropped under the same lock postToWorker uses, so the next post starts a
		// fresh one.
		synchronized (this) {
			if (areaWorker != null) {
				areaWorker.quit();
				areaWorker = null;
			}
		}
		int size = this.getContainerView().getChildCount();
		for (int i = 0; i < size; i++) {
			AdContainerLayout item = (AdContainerLayout) this.getContainerView().getChildAt(i);
			item.onItemSelected(lastScrollY);

			item.setOnDataChangedListener(null);
			item.setPanelVisibility(false);
			if (scrollTop) {
				item.onAdsLaidOut();
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		scrollHandler.removeMessages(ScrollHandler.MSG_SCROLL_STOP);
		// A step of at most 6 px, or being at the top or bottom, schedules the stop message in 10
		// ms; each scroll cancels the pending one first, so idle is declared only after scrolling
		// settles.
		if (Math.abs(t - oldt) <= 6 || t >= contentHeight - panelHeight || t == 0) {
			scrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLL_STOP, 10);
		} else {
			scrollIdle = false;
		}
		// For example, going from a recorded 0 to 150 queues a pass with offset 150, while 0 to 90
		// queues nothing.
		if (Math.abs(t - lastScrollY) > 100) {
			lastScrollY = t;
			VisibilityUpdater task = new VisibilityUpdater(this, lastScrollY);
			postToWorker(task);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updatePanelAreas();
	};

	private void updatePanelAreas() {
		int currentContentHeight = getContainerView().getMeasuredHeight();
		// 将当前的高度与缓存的高度进行比较，如果发生变化，则需要重新缓存各个子面板的位置
		if (currentContentHeight != contentHeight) {
			panelHeight = getMeasuredHeight();

			visibleRange[0] = 0;
			visibleRange[1] = panelHeight;

			PanelAreaUpdater task = new PanelAreaUpdater(this, currentContentHeight);
			postToWorker(task);
		}
	}

	public ViewGroup getContainerView() {
		if (containerView == null) {
			containerView = (ViewGroup) findViewById(R.id.main_container);
		}
		return containerView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			float x = ev.getX(), y = ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
				lastTouchY = y;
				touchMode = 1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					int deltaX = (int) (x - lastTouchX);
					int deltaY = (int) (y - lastTouchY);
					int absX = Math.abs(deltaX);
					int absY = Math.abs(deltaY);
					if (absX > 10 || absY > 10) {
						Logger.debug("x: " + absX + " y: " + absY);
						if (absX > absY) {
							touchMode = 64;
						} else {
							touchMode = 32;
						}
					}
				}
			}
			// A mainly horizontal drag is never intercepted and stays with the children; for
			// example, a move of 15 px across and 4 px down sets 64.
			if (touchMode != 64) {
				result = super.onInterceptTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public synchronized void setAdArr(SparseArray arr) {
		adArr = arr;
	}

	public synchronized void putAdList(int index, List list) {
		if (adArr == null) {
			adArr = new SparseArray();
		}
		if (adArr != null) {
			adArr.put(index, list);
		}
	}

	public synchronized List getAdList(int index) {
		return adArr != null ? (List) adArr.get(index) : null;
	}

	private synchronized void clearAdArr() {
		if (adArr != null) {
			adArr.clear();
		}
		adArr = null;
	}

	public synchronized void setPanelAreas(int[][] panelAreas) {
		this.panelAreas = panelAreas;
	}

	public synchronized SparseArray getAdArr() {
		return adArr;
	}

	public synchronized int[][] getPanelAreas() {
		return panelAreas;
	}

	@Override
	public void onDataChanged() {
		VisibilityUpdater task = new VisibilityUpdater(this, lastScrollY);
		postToWorker(task);
	}

	synchronized void postToWorker(Runnable task) {
		if (areaWorker == null) {
			areaWorker = new BackgroundWorker();
			areaWorker.start();
		}
		areaWorker.post(task);
	}

}
