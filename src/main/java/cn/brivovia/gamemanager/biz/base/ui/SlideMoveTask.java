package cn.brivovia.gamemanager.biz.base.ui;

import android.os.AsyncTask;
import android.widget.LinearLayout;

import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * Hands the slide offset back to the UI thread, where the panel is moved.
 */
class SlideMoveTask extends AsyncTask<Integer, Integer, Void> {
	final SlidingPanel panel;

	SlideMoveTask(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	protected Void doInBackground(Integer... paramArrayOfInteger) {
		return moveInBackground(paramArrayOfInteger);
	}

	@Override
	protected void onProgressUpdate(Integer... paramArrayOfInteger) {
		applyMove(paramArrayOfInteger);
	}
	
	protected Void moveInBackground(Integer... paramArrayOfInteger) {
		Logger.debug("AsynMove\u3002\u3002\u3002" + paramArrayOfInteger[0]);
		// publishProgress passes the same arguments to onProgressUpdate on the UI thread, where
		// the layout params are changed.
		publishProgress(paramArrayOfInteger);
		return null;
	}

	protected void applyMove(Integer... paramArrayOfInteger) {
		LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) panel.getLayoutParams();
		// Only the first argument is read. A positive value shows the panel, and zero or negative
		// hides it; needAnimation is read at this moment.
		int i = paramArrayOfInteger[0].intValue();
		if (paramArrayOfInteger[0].intValue() > 0) {
			panel.showPanel(localLayoutParams, i, panel.needAnimation);
		} else {
			panel.hidePanel(localLayoutParams, i, panel.needAnimation);
		}
	}
}
