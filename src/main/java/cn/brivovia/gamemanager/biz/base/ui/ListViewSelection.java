/*
 * Implements ListSelection over a ListView's own choice mode and checked-item array, keeping no
 * selection state itself. Selection counts as enabled whenever the choice mode is not 0
 * (CHOICE_MODE_NONE). The counting queries return 0 or an empty list while selection is off or the
 * adapter is null or empty.
 */
package cn.brivovia.gamemanager.biz.base.ui;

import android.util.SparseBooleanArray;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ListViewSelection implements ListSelection {
	private ListView listView;

	public ListViewSelection(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCheckedCount() {
		int i = 0;
		if (!isSelectable()) {
			return 0;
		} else {
			ListAdapter adapter = listView.getAdapter();
			if (adapter == null || 0 == adapter.getCount())
				return 0;
			SparseBooleanArray sparsebooleanarray = listView
					.getCheckedItemPositions();
			int j = adapter.getCount();
			// Only positions below the adapter's current count are scanned, so checked entries
			// beyond the current data are ignored.
			for (int k = 0; k < j; k++)
				if (sparsebooleanarray.get(k))
					i++;
			return i;
		}
	}

	@Override
	public List getCheckedPositions() {
		int i = 0;
		if (!isSelectable())
			return new ArrayList(0);
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || 0 == adapter.getCount())
			return new ArrayList(0);
		SparseBooleanArray sparsebooleanarray = listView
				.getCheckedItemPositions();
		int j = adapter.getCount();
		ArrayList arraylist = new ArrayList(j);
		// Positions are collected in ascending order as Integer objects.
		do {
			if (i >= j)
				return arraylist;
			if (sparsebooleanarray.get(i))
				arraylist.add(Integer.valueOf(i));
			i++;
		} while (true);
	}

	@Override
	public boolean isAllChecked() {
		boolean flag = false;
		if (isSelectable()) {
			ListAdapter adapter = listView.getAdapter();
			flag = false;
			if (adapter != null) {
				int i = adapter.getCount();
				int j = getCheckedCount();
				flag = false;
				// An empty adapter gives 0 == 0 here, so isAllChecked reports true when the list
				// is selectable and has no items.
				if (i == j)
					flag = true;
			}
		}
		return flag;
	}

	@Override
	public boolean selectAll(boolean flag) {
		boolean flag1;
		int j;
		if (!isSelectable())
			flag1 = false;
		else {
			if (!flag) {
				// Changes go through the ListView so its checked count and visible rows stay in step.
				listView.clearChoices();
				listView.requestLayout();
				flag1 = true;
			} else if (1 == listView.getChoiceMode()) {
				flag1 = false;
			} else {
				ListAdapter adapter = listView.getAdapter();
				if (adapter == null)
					flag1 = true;
				else {
					j = adapter.getCount();
					for (int i = 0; i < j; i++) {
						listView.setItemChecked(i, true);
					}
					flag1 = true;
				}
			}
		}
		return flag1;
	}

	@Override
	public void setSelectable(boolean flag) {
		if (flag && !isSelectable())
			listView.setChoiceMode(2);
		else if (!flag && isSelectable())
			listView.setChoiceMode(0);
	}

	@Override
	public boolean isSelectable() {
		return 0 != listView.getChoiceMode();
	}

}
