/*
 * Shows a view in its own non-focusable system window for a set time, with toasts displayed one
 * after another through a static queue. enqueue adds the toast and starts a ToastQueueRunnable
 * when none is running. That runnable shows the head toast, waits its duration and moves on. show
 * adds the window and posts a HideToastTask to remove it once the duration has passed.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 弹出式消息提示窗口，按队列依次显示
 */
public class QueuedToast {

	WindowManager windowManager;
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    /**
     * Display time in milliseconds, used both by the hide task and by the queue's wait.
     */
    private int duration = 3 * 1000;
    private boolean added;
    /**
     * -1 means nothing is saved; otherwise removeView stored the view's visibility and background
     * for addView to restore.
     */
    private int savedVisibility = -1;
    private Drawable savedBackground;

	/**
	 * Shared by every instance and read by ToastQueueRunnable; the head stays in the queue while
	 * it is displayed.
	 */
	static Queue pendingToasts = new LinkedList();
	static boolean queueRunning = false;

    public QueuedToast(Context context, View view) {
        this.context = context;
        this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(
        		Context.WINDOW_SERVICE);
        
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type=WindowManager.LayoutParams.TYPE_PHONE;
        params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.windowAnimations=android.R.style.Animation_Toast;   
        params.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        params.format=PixelFormat.RGBA_8888;
        
        this.layoutParams = params;
		this.view = view;
    }

	/**
	 * 获取屏幕信息
	 */
	public Display getDisplay() {
		return this.windowManager.getDefaultDisplay();
	}

	/**
	 * 添加到消息队列
	 */
	public void enqueue() {
		pendingToasts.offer(this);
		// The runner clears queueRunning once it finds the queue empty, so the next enqueue starts
		// a new one.
		if (!queueRunning) {
			startQueue();
		}
	}

	/**
	 * 队列线程
	 */
	private static void startQueue() {
		queueRunning = true;
		TaskExecutor.execute(new ToastQueueRunnable());
	}

	public void show() {
		this.addView();
		TaskExecutor.postOnUiThreadDelayed(this.duration, new HideToastTask(this));
	}

	private void addView() {
		if(this.added){
			this.removeView();
		}
		if (this.savedVisibility != -1) {
			this.view.setVisibility(this.savedVisibility);
			this.view.setBackgroundDrawable(this.savedBackground);
			this.savedVisibility = -1;
			this.savedBackground = null;
		}
		windowManager.addView(view, this.layoutParams);
		this.added = true;
	}

	final void removeView() {
		if(this.added){
			// The view is hidden and stripped of its background before removal; the next addView
			// puts both back.
			this.savedVisibility = this.view.getVisibility();
			this.savedBackground = this.view.getBackground();
			this.view.setVisibility(View.GONE);
			this.view.setBackgroundDrawable(null);
			windowManager.removeView(this.view);
			this.added = false;
		}
	}

	public boolean isAdded() {
		return added;
	}

	public void hide() {
		this.removeView();
	}
	
	public void setWidth(int width){
		// The layout parameters are only passed when the view is added, so size and position
		// changes take effect on the next show.
		this.layoutParams.width = width;
	}

	public void setPosition(int gravity, int x, int y){
		this.layoutParams.gravity = gravity;
		this.layoutParams.x = x;
		this.layoutParams.y = y;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}
}
