/*
 * Puts the page into edit mode when its edit button is tapped, but only while the list has at
 * least one row. The stat event is counted on every tap.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.view.View;

import cn.brivovia.gamemanager.biz.n.StatReporter;

class EditClickListener implements View.OnClickListener {
	
	final InterestedGamePage page;

	EditClickListener(InterestedGamePage page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		StatReporter.getInstance().countStat("btn_edit`wdgz``");
		if (page.listView.getCount() > 0) {
			page.setEditMode(true);
		}
	}
}
