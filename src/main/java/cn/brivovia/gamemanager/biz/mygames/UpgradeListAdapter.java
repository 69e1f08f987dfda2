/*
 * Fills an expandable list from owner.upgradeGroups, whose elements are lists of UpgradeItem.
 * Group 0 is drawn as pending upgrades, and every other group as ignored entries with a gray icon
 * and the unignore label. Each inflated child row keeps an UpgradeViewHolder in its tag, so the
 * view lookups happen once and recycled rows only rebind. Both row buttons send clicks to the
 * owner, with the holder as the button's tag so the page can find the row. Counts and children are
 * read from owner.upgradeGroups on every call, with no copy kept here.
 */
package cn.brivovia.gamemanager.biz.mygames;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.NewGamePkgInfo;

import java.util.List;

/**
 * 升级列表Listview Item适配器
 */
public class UpgradeListAdapter extends BaseExpandableListAdapter {
	/**
	 * Supplies the context, the groups, the package manager, resources, texts and margins, and
	 * handles both button clicks.
	 */
	final UpgradePage owner;

    public UpgradeListAdapter(UpgradePage container) {
        this.owner = container;
    }

    /**
     * Each group element is cast to a List, so positions out of range throw from List.get.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return ((List<?>) owner.upgradeGroups.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain child positions, so they shift when items move; this matches hasStableIds
     * returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        UpgradeViewHolder holder;
        // A new row is inflated only when there is no view to recycle, and its holder is cached in
        // the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(owner.context2).inflate(
                    R.layout.main_my_games_upgrade_listview_item, null);
            holder = new UpgradeViewHolder(owner);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
			holder.name = (TextView) convertView.findViewById(R.id.tvAppName);
			holder.curVersion = (TextView) convertView
					.findViewById(R.id.tvCurVersion);
			holder.newVersion = (TextView) convertView
					.findViewById(R.id.tvNewVersion);
			holder.interval = (TextView) convertView
					.findViewById(R.id.tvInterval);
			holder.fileLength = (TextView) convertView
					.findViewById(R.id.tvFileLength);
			holder.titleNew = (TextView) convertView
					.findViewById(R.id.tvTitleNew);
			holder.titleNow = (TextView) convertView
					.findViewById(R.id.tvTitleNow);
			holder.expandable = convertView.findViewById(R.id.expandable);
			holder.upgradeDesc = (TextView) convertView
					.findViewById(R.id.tvUpgradeDesc);
			holder.upgradeButton = (Button) convertView
					.findViewById(R.id.btnUpgrade);
            holder.upgradeButton.setOnClickListener(owner);
            holder.ignoreButton = (Button) convertView
					.findViewById(R.id.btnIgnoreUpgrade);
            holder.ignoreButton.setOnClickListener(owner);
            holder.divider = (ImageView) convertView.findViewById(R.id.divider);
            holder.listMark = (ImageView) convertView.findViewById(R.id.listMark);
			holder.updating = (TextView) convertView.findViewById(R.id.tvUpdating);
			convertView.setTag(holder);
        } else {
            holder = (UpgradeViewHolder) convertView.getTag();
        }
        // These are reassigned on every bind because a recycled view may last have shown another
        // position.
        holder.itemView = convertView;
        holder.childPosition = childPosition;

        UpgradeItem item = (UpgradeItem) ((List<?>) owner.upgradeGroups.get(groupPosition)).get(childPosition);
        // In group 0, a row expands only when its state exists and is checked, and the divider
        // shows only while it is collapsed.
        if (groupPosition == 0) {
            holder.upgradeButton.setText(R.string.upgrade);
            if (item.state != null && item.state.checked) {
                holder.expandable.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.expandable.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.listMark.setVisibility(View.VISIBLE);

        } else {
            // Ignored rows are always collapsed and their checked flag is cleared. INVISIBLE keeps
            // the mark's space, so the row layout matches group 0.
            holder.upgradeButton.setText(owner.unignoreText);
            item.state.checked = false;
            holder.expandable.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.listMark.setVisibility(View.INVISIBLE);
        }

		InstalledGameInfo installedItem = item.installedInfo;
		DownloadRecord record = item.downloadRecord;

		// With no installed info, the icon, name, versions and download state keep whatever the
		// recycled view showed before.
		if (installedItem != null) {
			NewGamePkgInfo pkg = installedItem.pkgInfo;
            if (groupPosition == 0) {  // first group
				holder.icon.setBackgroundDrawable(item.installedInfo
						.getAppIcon(owner.packageManager));
            } else {
                // If the app has no icon, cm_ico is used. newDrawable gives a separate instance
                // for the grayscale copy.
                Drawable drawable = item.installedInfo
                        .getAppIcon(owner.packageManager);
                if (drawable == null) {
                    drawable = owner.app.getResources().getDrawable(R.drawable.cm_ico);
                }
                holder.icon.setBackgroundDrawable(drawable);
                owner.setGrayscaleImage(holder.icon, drawable.getConstantState().newDrawable());
			}

            // Example: gameId 5 caches label on the first bind, and later binds reuse displayName.
            // With gameId -1, the label is fetched from the package manager on every bind.
            if (item.displayName == null) {
                if (item.installedInfo.gameId != -1) {
                    item.displayName = item.installedInfo.label;
                    holder.name.setText(item.displayName);
                } else {
                    holder.name.setText(installedItem.getAppLabel(owner.packageManager));
                }
            } else {
                holder.name.setText(item.displayName);
            }

            // Download progress and button state are left to the page, which receives the group so
            // it can tell the two lists apart.
            owner.updateDownloadState(record, holder, groupPosition);

			// Versions get a "V" prefix, so versionName "1.2" shows as "V1.2".
			holder.curVersion.setText("V" + installedItem.versionName);

            // With no newer package, every field is overwritten so a recycled row shows no stale
            // size or notes.
            if (pkg != null) {
                holder.newVersion.setText("V" + pkg.versionName);
                holder.fileLength.setText(JsonUtils.formatFileSize(pkg.fileSize));
                holder.interval.setText(owner.resources
                        .getText(R.string.upgrade_listview_item_interval));
                String changeDesc = pkg.description;
				if (changeDesc.length() == 0) {
					holder.upgradeDesc.setText("暂无更新说明");
				} else {
					holder.upgradeDesc.setText(changeDesc);
				}
            } else {
                holder.newVersion.setText("暂无更新");
				holder.fileLength.setText("");
				holder.upgradeDesc.setText("");
				holder.interval.setText("");
            }
        }
        // The tags are set after binding, so a click handler reads the holder with this row's
        // childPosition.
        holder.ignoreButton.setTag(holder);
        holder.upgradeButton.setTag(holder);
        ((LinearLayout.LayoutParams) holder.expandable.getLayoutParams()).bottomMargin = owner.hiddenBottomMargin;
        holder.expandable.setVisibility(View.GONE);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return ((List<?>) owner.upgradeGroups.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return owner.upgradeGroups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The header is recycled the same way, and only the ignore-list title changes with the
     * position.
     */
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(owner.context2).inflate(
                    R.layout.main_my_games_upgrade_listview_title_item, null);
        }
        // The ignore-list title shows only for a non-zero group with children. For example, group
        // 1 with 3 entries shows it, and with 0 entries it does not.
        if (groupPosition == 0) {
            convertView.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.GONE);
        } else {
            if (getChildrenCount(groupPosition) == 0) {
                convertView.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.VISIBLE);
            }
        }

        
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
