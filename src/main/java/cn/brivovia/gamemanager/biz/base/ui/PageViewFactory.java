/*
 * Builds the view for one pager page, given its position.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.view.View;

public interface PageViewFactory {

	public abstract View createView(int i);

}
