/*
 * Builds the packet manager rows, each showing a file name, game name, formatted size, icon and a
 * deletion label. If the package manager finds the package, the row uses that app's icon and the
 * caution label. Otherwise it draws a rounded copy of the item's icon or the default icon, and
 * packetDataManager decides between the green and red labels. Rows are recycled through
 * PacketViewHolder.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.lib.util.BitmapLoader;
import cn.brivovia.gamemanager.lib.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

class PacketListAdapter extends BaseAdapter {
	final PacketManagerPage host;
	/**
	 * The constructor replaces this with the caller's list reference, so the adapter reads that
	 * same list and sees later changes to it.
	 */
	List<PacketItem> items = new ArrayList<PacketItem>();

	public PacketListAdapter(PacketManagerPage pkmp,
			List<PacketItem> dataSource) {
		host = pkmp;
		items = dataSource;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		PacketViewHolder holder;
		// Child views are inflated and looked up only for a fresh row; a recycled row carries its
		// holder in its tag.
		if (converView == null) {
			converView = LayoutInflater.from(host.context2).inflate(
					R.layout.packet_manager_listview_item, null);
			holder = new PacketViewHolder(host);
			holder.icon = (RecyclingImageView) converView
					.findViewById(R.id.ivAppIcon);
			holder.nameView = (TextView) converView
					.findViewById(R.id.tvPacketName);
			holder.gameNameView = (TextView) converView
					.findViewById(R.id.tvGameName);
			holder.sizeView = (TextView) converView
					.findViewById(R.id.tvPacketSize);
			holder.stateView = (TextView) converView
					.findViewById(R.id.tvAppState);
			holder.deleteButton = (Button) converView
					.findViewById(R.id.btnItemDelete);
			// The page handles every delete click and finds the row from the button's tag, which
			// is set below.
			holder.deleteButton.setOnClickListener(host);
			converView.setTag(holder);
		} else {
			holder = (PacketViewHolder) converView.getTag();
		}

		holder.nameView.setText(items.get(position).packet.fileName);
		holder.gameNameView.setText("游戏 : "+items.get(position).packet.gameName);
		holder.sizeView.setText("占用空间 : " + DataUtils.formatSize(items.get(position).packet.size));

		PackageInfo packageInfo = null;
		// getPackageInfo throws for a package that is not installed; the exception is swallowed,
		// so packageInfo stays null and the uninstalled branch runs.
		try {
			packageInfo = host.context2.getPackageManager().getPackageInfo(
					items.get(position).packet.packageName, 0);
		} catch (Exception e) {

		}

		if (packageInfo != null) {
			holder.icon.setImageDrawable(packageInfo.applicationInfo
					.loadIcon(host.context2.getPackageManager()));
			holder.stateView.setText(" 谨慎删除 ");
			holder.stateView.setTextColor(Color.WHITE);
			holder.stateView
					.setBackgroundResource(R.drawable.textview_bg_color_red);
		} else {

			Bitmap bitmap = null;
			if (items.get(position).icon != null) {
				bitmap = BitmapLoader
						.createRoundedBitmap(items.get(position).icon, 10.0F,
								host.iconSize, host.iconSize, false);
			} else {
				bitmap = BitmapLoader.createRoundedBitmap(
						((BitmapDrawable) host.context2.getResources()
								.getDrawable(R.drawable.default_icon_9u))
								.getBitmap(), 10.0F, host.iconSize, host.iconSize,
						false);
			}

			holder.icon.setImageBitmap(bitmap);
			
			holder.stateView.setTextColor(Color.WHITE);
			// A packet unknown to packetDataManager is marked deletable, and a known one gets the
			// caution label.
			if(host.packetDataManager.queryPacket(items.get(position).packet.packageName) == null){
				holder.stateView.setText(" 可删除 ");
				holder.stateView.setBackgroundResource(R.drawable.textview_bg_color_green);
			}else{
				holder.stateView.setText(" 谨慎删除 ");
				holder.stateView
				.setBackgroundResource(R.drawable.textview_bg_color_red);
			}
		}

		// The tag is set on every bind, not only at inflation, because a recycled button must
		// carry its new row position.
		holder.deleteButton.setTag(position);
		return converView;
	}

}
