/*
 * Touch handler for the downloaded list: while an item is expanded, it compares the touch height
 * with the height the visible rows take up.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {
	final SpaceManagerPkgsPage controller;
    ListTouchListener(SpaceManagerPkgsPage displayer){
    	controller = displayer;
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float flagY;
		Integer maxShowYLimit;
		if(controller.expandButton != null ){
			flagY = event.getY();
			// Bottom edge of the content, for example 5 rows of height 100 plus a 60-pixel button
			// gives 560.
			maxShowYLimit = controller.itemHeight*controller.adapter.getCount()+controller.expandButton.getHeight();
			// Touch below the last item collapses the expanded one
			if(controller.adapter.getCount()<controller.visibleCount && flagY > maxShowYLimit.floatValue() ){
				controller.onItemExpand(controller.downloadedListView, controller.expandButton, controller.expandedPosition);
			}
		}
		// Returning true consumes move events while the page is not collapsed, so the list does
		// not scroll; other events go on to the list.
		return (!controller.collapsed && event.getAction() == MotionEvent.ACTION_MOVE);
	}
}
