/*
 * Turns a drawable grayscale on the UI thread: mutate() detaches it from shared drawable state, a
 * zero-saturation ColorMatrix filter removes its color, and the result becomes the image view's
 * background.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

class GrayscaleApplyTask implements Runnable {

	final GrayscaleImageTask task;
	
	
	
	GrayscaleApplyTask(GrayscaleImageTask task) {
		super();
		this.task = task;
	}



	@Override
	public void run() {
		task.drawable.mutate();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

        task.drawable.setColorFilter(filter);
        task.imageView.setBackgroundDrawable(task.drawable);
	}
}
