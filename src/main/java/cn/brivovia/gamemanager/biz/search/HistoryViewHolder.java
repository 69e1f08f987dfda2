/*
 * Per-row view references stored as a list row's tag, so HistoryAdapter can refill recycled rows
 * and SearchInputPage can read the keyword of a clicked add button.
 */
package cn.brivovia.gamemanager.biz.search;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class HistoryViewHolder {
	final SearchInputPage page;

	public HistoryViewHolder(SearchInputPage page) {
		this.page = page;
	}

	public ImageView icon;
	public TextView keyword;
	public ImageView addButton;
	public ImageView addBgButton;
	public Button clearButton;
}
