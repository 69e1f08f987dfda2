/*
 * Binds the page's followed games to list rows. Each row shows the game's icon, title and summary.
 * It also shows either a delete button or, while the list view is in multiple-choice mode, a
 * checkbox. Row views are reused through a ViewHolder kept in the row's tag. Each delete button
 * sends its clicks to the page and carries the row's item as its tag.
 */
package cn.brivovia.gamemanager.biz.interested;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.pojo.InterestedGame;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.List;

class InterestedGameAdapter extends BaseAdapter {
	
	final InterestedGamePage page;

	/**
	 * The runnables set this to the page's own games list. Until setData is called, getCount
	 * returns 0 and getItemAt must not be called.
	 */
	List items = null;

	InterestedGameAdapter(InterestedGamePage page) {
		this.page = page;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public void setData(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public InterestItem getItemAt(int position) {
		// Throws for a position outside the list. Callers pass positions from the list view, or
		// from a loop bounded by getCount.
		return (InterestItem) items.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so a row's id changes when rows above it are removed.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(page.context2);
			// Inflated with a null parent, so the root's layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.more_my_interested_game_list_item, null);

			vh = new ViewHolder();
			vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			vh.deleteButton = (Button) convertView.findViewById(R.id.btnItemDelete);
			vh.icon = (RecyclingImageView) convertView.findViewById(R.id.ivAppIcon);
			vh.title = (TextView) convertView.findViewById(R.id.tvTitle);
			vh.summary = (TextView) convertView.findViewById(R.id.tvBookGiftSummary);
			
			convertView.setTag(vh);
			// The page is set as listener only when the row is created. The page's onClick switch
			// picks out delete clicks by button id.
			vh.deleteButton.setOnClickListener(this.page);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set on every bind because a recycled row may have been shown in the other
		// mode.
		if (isChoiceMode()) {
			vh.deleteButton.setVisibility(View.GONE);
			vh.checkBox.setVisibility(View.VISIBLE);
		} else {
			vh.checkBox.setVisibility(View.GONE);
			vh.deleteButton.setVisibility(View.VISIBLE);
		}

		InterestItem item = getItemAt(position);
		
		loadIcon(item.game, vh.icon);
		vh.title.setText(item.game.title);
		vh.summary.setText(item.game.summary);
		// Rewritten on each bind, so the delete handler gets the item this row shows now, not one
		// from before recycling.
		vh.deleteButton.setTag(getItemAt(position));
		
		return convertView;
	}
	
	/**
	 * Asks BusinessUtil for a rounded icon keyed by gameId followed by package name. A null or
	 * recycled bitmap is only logged and is still set on the view.
	 */
	private void loadIcon(InterestedGame game, ImageView ivAppIcon) {
		Bitmap iconBitmap = BusinessUtil.getRoundedGameIcon(page.context2, game.iconUrl, game.gameId + game.packageName, true);
		if (iconBitmap == null || iconBitmap.isRecycled()) {
			Logger.error("bitmap is null or recycled!!!");
		}
		ivAppIcon.setImageBitmap(iconBitmap);
	}

	private boolean isChoiceMode() {
		// The edit state is read from the list view's choice mode, not from a flag kept here.
		return page.listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
	}
}
