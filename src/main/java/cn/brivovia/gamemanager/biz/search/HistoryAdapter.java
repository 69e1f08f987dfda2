/*
 * Backs the search page's list in two modes: recent keywords, kept newest first, or server
 * suggestions held as a JSONArray of objects with "name" and "gameid". showHistory and
 * showSuggestions flip historyMode and refresh the list, and getCount, getItem and getView all
 * branch on that flag. In history mode one extra footer row holds only the clear button. History
 * is persisted as one backtick-joined string: serializeHistory builds it for SearchInputPage to
 * save, loadHistory splits it back at startup, and clearHistory removes the stored copy.
 */
package cn.brivovia.gamemanager.biz.search;

import android.content.SharedPreferences.Editor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HistoryAdapter extends BaseAdapter {
	final SearchInputPage page;

	public boolean isHistoryMode() {
		return historyMode;
	}

	// 历史记录数据
	private LinkedList history = new LinkedList();

	/**
	 * True while the list shows history; false from showSuggestions until showHistory is called.
	 */
	boolean historyMode = true;

	private JSONArray suggestions;

	Comparator comparator = new LengthComparator(this);

	HistoryAdapter(SearchInputPage page) {
		this.page = page;
	}

	/**
	 * Puts '`' between entries and none at the end, e.g. [b, a] gives "b`a". Returns null when the
	 * list is empty, so saveHistory writes nothing.
	 */
	final String serializeHistory() {
		String history = null;
		if (this.history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for (Object item : this.history) {
				sb.append((String) item);
				if (++i < this.history.size()) {
					sb.append('`');
				}
			}
			history = sb.toString();
		}
		return history;
	}

	/**
	 * Appends tokens in stored order, which keeps the newest-first order. StringTokenizer skips
	 * empty tokens, so "a``b" yields two entries, and a keyword that contains a backtick comes
	 * back as several entries.
	 */
	void loadHistory(String history) {
		StringTokenizer tok = new StringTokenizer(history, "`");
		while (tok.hasMoreTokens()) {
			this.history.add(tok.nextToken());
		}
	}

	/**
	 * Empties the list, removes the "search_history" preference with a synchronous commit, then
	 * refreshes, so getCount drops to 0 and the footer disappears too.
	 */
	final void clearHistory() {
		history.clear();
		Editor editor = page.app4.getPreferences().edit();
		editor.remove("search_history");
		editor.commit();
		notifyDataSetChanged();
	}

	/**
	 * An existing keyword is moved to the front rather than duplicated. A new one is inserted at
	 * the front, first dropping the oldest entry once 30 or more are held.
	 */
	final void addHistory(String newKeyword) {
		int index = history.indexOf(newKeyword);
		if (index != -1) {
			Object object = history.remove(index);
			history.addFirst(object);
		} else {
			if (history.size() >= 30) {
				history.removeLast();
			}
			history.addFirst(newKeyword);
		}
	}

	void showSuggestions(JSONArray suggestions) {
		historyMode = false;
		this.suggestions = suggestions;
		notifyDataSetChanged();
	}

	final void showHistory() {
		historyMode = true;
		notifyDataSetChanged();
	}

	/**
	 * History mode counts size + 1 for the clear footer, e.g. 3 keywords give 4 rows, but 0 when
	 * empty so no lone footer shows. Suggestion mode counts the array length, or 0 before any
	 * array arrives.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (historyMode) {
			if (history.size() > 0) {
				count = history.size() + 1;
			} else {
				count = 0;
			}
		} else {
			if (suggestions != null) {
				count = suggestions.length();
			}
		}
		return count;
	}

	/**
	 * In history mode the position must be below history.size(); getView never passes the footer
	 * position here. A suggestion without "name" makes getString throw, and null is returned.
	 */
	@Override
	public Object getItem(int position) {
		Object object = null;
		if (historyMode) {
			object = history.get(position);
		} else {
			try {
				JSONObject jo = suggestions.getJSONObject(position);
				object = jo.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates and wires a row only when no recycled view is given. The add, add-background
		// and clear buttons all report clicks to the page, which finds this holder through the
		// view tag.
		if (view == null) {
			view = LayoutInflater.from(page.context2).inflate(
					R.layout.home_brivovia_search_history_listview_item,
					null);
			HistoryViewHolder holder = new HistoryViewHolder(page);
			holder.icon = (ImageView) view.findViewById(R.id.btnItemIcon);
			holder.keyword = (TextView) view.findViewById(R.id.tvKeyword);
			holder.addButton = (ImageView) view.findViewById(R.id.btnItemAdd);
			holder.addButton.setOnClickListener(page);
			holder.addBgButton = (ImageView) view
					.findViewById(R.id.btnItemAddBG);
			holder.addBgButton.setOnClickListener(page);
			holder.clearButton = (Button) view
					.findViewById(R.id.btnClearHistory);
			holder.clearButton.setOnClickListener(page);
			view.setTag(holder);
		}

		HistoryViewHolder holder = (HistoryViewHolder) view.getTag();

		// The footer shows only the clear button. Rows are recycled, so each branch sets the
		// visibility of every view.
		if (historyMode && position >= history.size()) {
			holder.icon.setVisibility(View.GONE);
			holder.keyword.setText("");
			holder.addButton.setVisibility(View.GONE);
			holder.addBgButton.setVisibility(View.GONE);
			holder.clearButton.setVisibility(View.VISIBLE);
		} else {
			String keyword = (String) getItem(position);
			holder.keyword.setText(keyword);
			holder.keyword.setTextColor(page.resources.getColor(R.color.black));
			holder.keyword.setGravity(Gravity.LEFT);
			holder.icon.setVisibility(View.VISIBLE);
			// A clock icon marks history rows and a detail icon marks suggestion rows.
			if (isHistoryMode()) {
				holder.icon.setImageResource(R.drawable.search_icon_time);
			} else {
				holder.icon
						.setImageResource(R.drawable.search_icon_detail);
			}
			holder.addButton.setVisibility(View.VISIBLE);
			holder.addBgButton.setVisibility(View.VISIBLE);
			holder.clearButton.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Reads "gameid" from the suggestion at this position and returns 0 when the field is missing
	 * or not an int. It is meaningful only in suggestion mode.
	 */
	public int getGameId(int position) {
		int id = 0;
		try {
			JSONObject jo = suggestions.getJSONObject(position);
			id = jo.getInt("gameid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
}
