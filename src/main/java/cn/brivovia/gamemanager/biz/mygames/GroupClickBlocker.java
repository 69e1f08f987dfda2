/*
 * Consumes every group-header click on the upgrade list, so the two groups that
 * UpgradePage.initDependencies expands can never be collapsed.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickBlocker implements ExpandableListView.OnGroupClickListener{

	private final UpgradePage page;
	
	GroupClickBlocker(UpgradePage page) {
		super();
		this.page = page;
	}

	@Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// 消除展开和收起
        return true;
    }
}
