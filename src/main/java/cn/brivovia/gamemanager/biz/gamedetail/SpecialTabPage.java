/*
 * A SpecialPage that is also created with flag 1 added.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

import android.content.Context;

public class SpecialTabPage extends SpecialPage{
	public SpecialTabPage(Context context) {
		super(context);
		addFlags(1);
	}
}
