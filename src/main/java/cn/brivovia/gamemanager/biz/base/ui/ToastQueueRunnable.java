/*
 * Shows queued toasts one at a time. It posts the head toast to the UI thread, sleeps for that
 * toast's duration and then removes it from the queue, repeating until the queue is empty.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.os.SystemClock;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

final class ToastQueueRunnable implements Runnable {
	ToastQueueRunnable() {

	}
	public void run() {
		QueuedToast lastReadyToast = null;
		QueuedToast nowReadyToast;
		do {
			nowReadyToast = (QueuedToast) QueuedToast.pendingToasts.peek();
			if (nowReadyToast == null) {
				break;
			}
			// While the previous toast is still on screen, the loop peeks again without sleeping
			// until its hide task removes it.
			if (lastReadyToast != null && lastReadyToast.isAdded()) {
				continue;
			}
			// 执行toast,显示出来
			TaskExecutor.postOnUiThread(new ShowToastTask(this, nowReadyToast));
			SystemClock.sleep(nowReadyToast.getDuration());
			// 执行完毕,把第一个放到上一个
			// 从队列中取出
			lastReadyToast = (QueuedToast) QueuedToast.pendingToasts.poll();
			// 判断是否有push到队列中的
		} while (true);
		QueuedToast.queueRunning = false;
	}
}
