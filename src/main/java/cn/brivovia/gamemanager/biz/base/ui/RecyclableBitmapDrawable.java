/*
 * A BitmapDrawable that counts displays and other holders, and recycles its bitmap once both
 * counts fall to zero or below.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 可以手动控制回收bitmap的BitmapDrawable，如果没有显示的时候，手动控制就会回收，节约内存
 */
public class RecyclableBitmapDrawable extends BitmapDrawable {
	public RecyclableBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	private int displayCount = 0;
	
	//其他holder持有的计数
	private int heldCount = 0;

	public void setHeld(boolean held) {
		synchronized (this) {
			if (held) {
				heldCount++;
			} else {
				heldCount--;
			}
		}
		recycleIfUnused();
	}

	public void setDisplaying(boolean displaying) {
		synchronized (this) {
			if (displaying) {
				displayCount++;
			} else {
				displayCount--;
			}
		}
		recycleIfUnused();
	}

	/**
	 * 只有没有任何displaying和held的情况下才主动回收
	 */
	private synchronized void recycleIfUnused() {
		// Displayed once and held once, a call to setDisplaying(false) leaves held at 1 and keeps
		// the bitmap; a following setHeld(false) brings both counts to 0 and recycles it.
		if (displayCount <= 0 && heldCount <= 0 && getBitmap() != null
				&& !getBitmap().isRecycled()) {
			Logger.debug("Recycle Bitmap(" + getBitmap().toString() + ")");
			getBitmap().recycle();
		}
	}
	
	public synchronized boolean isDisplaying() {
		Bitmap bitmap = getBitmap();
		return (bitmap != null && !bitmap.isRecycled() && displayCount > 0);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Drawing a recycled bitmap can throw; the exception is logged here instead of
		// propagating.
		try {
			super.draw(canvas);
		} catch (Exception e) {
			Logger.debug("Draw Recycled Bitmap");
			e.printStackTrace();
		}
	}

}
