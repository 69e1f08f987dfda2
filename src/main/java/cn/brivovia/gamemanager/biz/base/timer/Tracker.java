/*
 * Base for trackers that report time spent on a page. It records a start time at construction,
 * which restartTimer resets, and holds a fixed 1000 ms interval, a running flag that stop clears
 * and an optional item list. Subclasses supply how durations and other text are reported.
 */
package cn.brivovia.gamemanager.biz.base.timer;

import java.util.List;

/**
 * 记时器
 */
public abstract class Tracker {
	private long startTime = System.currentTimeMillis();
	/**
	 * 间隔时间 单位毫秒
	 */
	private long interval = 1000;
	
	/**
	 * Starts true, and no method here sets it back once stop has run.
	 */
	private boolean running = true;
	
	private List items = null;
	
	public long getInterval() {
		return interval;
	}
	
	/**
	 * 重启计时器
	 */
	public void restartTimer() {
		startTime = System.currentTimeMillis();
	}
	
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 停止计时
	 */
	public void stop() {
		running = false;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void setItems(List items){
		// A null argument is ignored, so the previous list is kept.
		if (null != items) {
			this.items = items;
		}
	} 
	
	public List getItems() {
		return items;
	}
	
	/**
	 * 花费时间的具体文案
	 * @param page
	 * @param costTime
	 * @param intervalTime
	 */
	public abstract void reportDuration(String page, long costTime, long intervalTime);
	
	/**
	 * 其他要报告的文案
	 * @param page
	 * @param action
	 * @param content
	 */
	public abstract void reportText(String page, String action, String content);
}
