package cn.brivovia.gamemanager.biz.interested;

import android.view.View;

/**
 * Switches between checking every row and checking none, depending on whether all rows are checked
 * now.
 */
class SelectAllClickListener implements View.OnClickListener {

	final InterestedGamePage page;
	
	SelectAllClickListener(InterestedGamePage page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		// whether to check all or uncheck all.
		if (page.selectionManager.isAllChecked()) {// uncheck all
			page.selectionManager.selectAll(false);
		} else {// select all
			page.selectionManager.selectAll(true);
		}
		// Redraws rows so the checkboxes match, then refreshes the select-all and unfollow button
		// text.
		page.adapter.notifyDataSetChanged();
		page.updateEditUi();
	}

}
