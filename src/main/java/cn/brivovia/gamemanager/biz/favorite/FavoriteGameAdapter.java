/*
 * List adapter for the favorite games page that reads rows from host.favorites and keeps each
 * row's checkbox state in host.checkedStates, indexed by position. getView inflates a row or
 * reuses one through FavoriteViewHolder, adds a false entry to checkedStates the first time a
 * position is bound, shows checkboxes only in edit mode and loads a rounded icon. Each checkbox
 * change feeds back into the host's checkedCount, the select-all label and the enabled state of
 * the delete button. The scroll callbacks do nothing.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.lib.util.BitmapLoader;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.FavoriteGameInfo;

class FavoriteGameAdapter extends BaseAdapter implements AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	final FavoriteGamePage host;

	FavoriteGameAdapter(FavoriteGamePage brick) {
		host = brick;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		// setChecked calls made in getView while binding a row also fire this listener, but the
		// box is not pressed then, so only user taps change checkedCount.
		if (compoundButton.isPressed()) {
			host.updateCheckedCount(checked);
		}
		// The tag is the row position set in getView, so this stores the state under that row's
		// index for both user and programmatic changes.
		host.checkedStates.set((Integer) compoundButton.getTag(), checked);
		// The label flips once every row is checked; for example, with 3 favorites and
		// checkedCount 3 it shows the clear-all text, and with 2 of 3 checked it shows select-all.
		if (host.checkedCount == getCount()) {
			host.selectAllButton.setText("取消全选");
		} else {
			host.selectAllButton.setText("全选");
		}
		host.editView.requestLayout();
		// Any checked row enables delete, and dropping back to zero disables it.
		if (host.checkedCount > 0) {
			host.enableDelete();
			return;
		}
		host.disableDelete();
	}

	@Override
	public int getCount() {
		return host.favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return host.favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(host.context2).inflate(R.layout.more_my_favorite_game_listview_item, null);
			holder = new FavoriteViewHolder(host);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbItemId);
			holder.iconView = (RecyclingImageView) convertView.findViewById(R.id.ivAppIcon);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.categoryView = (TextView) convertView.findViewById(R.id.tvFavoriteGameCategory);
			holder.sizeView = (TextView) convertView.findViewById(R.id.tvFileLength);
			// The listener is attached once, when the row is inflated, and recycled rows keep it.
			holder.checkBox.setOnCheckedChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (FavoriteViewHolder) convertView.getTag();
		}
		// checkedStates only grows here, one entry at a time, so a position must be at most its
		// current size when first bound, or the get below has no entry for it.
		if (position == host.checkedStates.size()) {
			host.checkedStates.add(Boolean.valueOf(false));
		}
		if (host.editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// The tag must be set before setChecked, because setChecked can fire onCheckedChanged,
		// which reads the tag to pick the index to update; otherwise the index the recycled view
		// held before would be used.
		holder.checkBox.setTag(Integer.valueOf(position));
		holder.checkBox.setChecked((Boolean) host.checkedStates.get(position));
		FavoriteGameInfo gameInfo = (FavoriteGameInfo) getItem(position);
		holder.titleView.setText(gameInfo.name);
		holder.categoryView.setText(gameInfo.category);
		holder.sizeView.setText(JsonUtils.formatFileSize(gameInfo.fileLength));
		loadIcon(gameInfo, holder.iconView);
		return convertView;
	}

	/**
	 * Uses the default icon when iconPath is null or empty, when the loader returns null, or when
	 * anything throws; otherwise it rounds the bitmap's corners and scales it to an iconSize
	 * square.
	 */
	private void loadIcon(FavoriteGameInfo gameInfo, ImageView iconView) {
		Bitmap bitmap = null;
		try {
			if (!(gameInfo.iconPath == null || gameInfo.iconPath.equals(""))) {
				bitmap = BitmapLoader.loadBitmap(gameInfo.iconPath, host.iconSize, host.iconSize);
			}
			if (bitmap != null) {
				iconView.setImageBitmap(BitmapLoader.createRoundedBitmap(bitmap, host.context2.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect), host.iconSize, host.iconSize, true));
			} else {
				iconView.setImageResource(R.drawable.default_icon_9u);
			}
		} catch (Exception e) {
			iconView.setImageResource(R.drawable.default_icon_9u);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// do nothing
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// do nothing
	}
}
