/*
 * Queued on a background thread by UpgradePage.setGrayscaleImage; its only work is to post a
 * GrayscaleApplyTask to the UI thread, which applies the filter using this task's drawable and
 * image view.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;

class GrayscaleImageTask implements Runnable{

	final UpgradePage page;
	final Drawable drawable;
	final ImageView imageView;

	
	GrayscaleImageTask(UpgradePage page, Drawable drawable,
			ImageView imageView) {
		super();
		this.page = page;
		this.drawable = drawable;
		this.imageView = imageView;
	}



	@Override
	public void run() {
		TaskExecutor.runOnUiThread(new GrayscaleApplyTask(this));
	}
}
