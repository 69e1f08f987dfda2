/*
 * Backs the package list of SpaceManagerPkgsPage with two row kinds: index headers, whose subtext
 * is one character, and package rows with an icon, name, info text, action button and an edit-mode
 * checkbox. Checked flags live in checkedStates, a list kept parallel to items. checkedCount
 * tracks how many flags are true and drives the select-all text and the delete button. The adapter
 * is also the list's click, long-click and checkbox listener, and it writes selection totals back
 * to the owning page. Insertions and removals hold SpaceManagerPkgsPage.LOCK while touching both
 * lists.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.model.pojo.ToastDisplayInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ApkListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * adapter data
     **/
    private List items;

    /**
     * checkbox state cache
     **/
    private List checkedStates;

    /**
     * number of checked items
     **/
    private int checkedCount;

    /**
     * if in edit mode
     **/
    private boolean editMode;
    /**
     * Owning page whose views, resources, icon cache and selection fields the adapter reads and
     * updates.
     */
    final SpaceManagerPkgsPage outerPage;

    /**
     * Keeps the caller's list itself, not a copy, and starts with one false flag per item.
     */
    ApkListAdapter(SpaceManagerPkgsPage this$0, List items) {
        super();
        outerPage = this$0;
        this.items = items;
        checkedStates = new ArrayList(this.items.size());
        for (int i = 0; i < this.items.size(); i++) {
            checkedStates.add(false);
        }
    }

    /**
     * invalidateViews makes every visible row rebind, so getView swaps the checkboxes and action
     * buttons for the new mode.
     */
    void setEditMode(boolean mode) {
        if (mode != editMode) {
            editMode = mode;
            // refresh views
            outerPage.pkgListView.invalidateViews();
        }
    }

    final boolean isEditMode() {
        return editMode;
    }

    final boolean isAllSelected() {
        // getCount includes index rows, and setAllSelected sets checkedCount to getCount, so the
        // two agree after select all.
        return getCount() == checkedCount;
    }

    /**
     * select all or deSelect all items
     */
    void setAllSelected(boolean select) {
        int checkedSize = getCount();
        if (select) {
            outerPage.selectedSize = outerPage.totalSize;
        } else {
            outerPage.selectedSize = 0L;
        }
        // Deselecting with nothing checked skips the loop. When selecting, flags are padded up to
        // getCount; for example, 5 items and 3 flags give checkedSize 2, and the loop adds two
        // more true flags.
        if (checkedCount > 0 || select) {
            // refresh checked state
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, select);
            }
            if (select && checkedStates.size() < checkedSize) {
                checkedSize -= checkedStates.size();
                while (--checkedSize >= 0) {
                    checkedStates.add(select);
                }
            }
        }

        if (select) {
            checkedCount = getCount();
        } else {
            checkedCount = 0;
        }

    }

    final List getCheckStates() {
        return checkedStates;
    }

    boolean isChecked(int pos) {
        // Positions beyond the flag list read as unchecked instead of throwing.
        return (pos < checkedStates.size()) ? ((Boolean) checkedStates.get(pos))
                .booleanValue()
                : false;
    }

    void addItem(int pos, ToastDisplayInfo instance) {
        // Item and flag go in at the same index under the page lock so the lists stay parallel.
        synchronized (SpaceManagerPkgsPage.LOCK) {
            items.add(pos, instance);
            checkedStates.add(pos, false);
        }
        // Re-sorts both lists with one permutation. Indexes are sorted by comparing snapshot items
        // with ApkNameComparator, then the item and flag at each source index are copied to the
        // target slot. Example: items B, A with flags true, false give order 1, 0, so items become
        // A, B and flags false, true. Collections.sort is stable, so equal subtexts keep their
        // insertion order.
        final List snapshot = new ArrayList(items);
        final Comparator cmp = new ApkNameComparator(outerPage);
        List order = new ArrayList(snapshot.size());
        for (int i = 0; i < snapshot.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return cmp.compare(snapshot.get((Integer) a), snapshot.get((Integer) b));
            }
        });
        List states = new ArrayList(checkedStates);
        for (int i = 0; i < order.size(); i++) {
            int from = (Integer) order.get(i);
            items.set(i, snapshot.get(from));
            checkedStates.set(i, states.get(from));
        }
    }

    void removeItem(int pos) {
        synchronized (SpaceManagerPkgsPage.LOCK) {
            // Removes the item and its flag at the same index under the lock so the lists stay
            // parallel.
            items.remove(pos);
            checkedStates.remove(pos);
        }
    }

    final List getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Index rows report disabled, so the ListView delivers no item clicks for them.
        return getItemViewType(position) == 1 ? false : super
                .isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        ToastDisplayInfo instance = (ToastDisplayInfo) items.get(position);
        // A one-character subtext marks an index header. Because ApkNameComparator orders by
        // subtext, a header A sorts before longer subtexts that start with A.
        return instance.subtext.length() == 1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        int type = getItemViewType(position);
        // Index rows get a holder with only indexView set, leaving checkBox null, which
        // onItemLongClick checks for. A recycled view always matches its row kind because there
        // are two view types.
        if (convertView == null) {
            holder = new ItemViewHolder(outerPage);
            if (type == 1) { // index item
                convertView = LayoutInflater.from(outerPage.context2).inflate(
                        R.layout.main_more_pkgs_listview_index, null);
                holder.indexView = (TextView) convertView
                        .findViewById(R.id.indexTv);
            } else {
                convertView = LayoutInflater.from(outerPage.context2).inflate(
                        R.layout.main_more_pkgs_listview_item, null);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cbItemId);
                holder.icon = (RecyclingImageView) convertView
                        .findViewById(R.id.ivAppIcon);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tvAppName);
                holder.infoView = (TextView) convertView
                        .findViewById(R.id.tvPkgInfo);
                holder.actionButton = (Button) convertView
                        .findViewById(R.id.btnItemButton);
                holder.checkBox.setOnCheckedChangeListener(this);
                holder.actionButton.setOnClickListener(outerPage);
                holder.expandView = convertView.findViewById(R.id.expandable);
                holder.expandView.setOnClickListener(outerPage);
                convertView.setTag(holder);
                holder.expandView.setTag(holder);
            }
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        if (type == 1) {
            holder.indexView
                    .setText(((ToastDisplayInfo) items.get(position)).title);
        } else {
            // Pads the flags when items grew without addItem, which is possible because the list
            // is shared with the page. Example: 3 flags at position 5 gives diff 3, adding flags
            // for positions 3, 4 and 5.
            if (position >= checkedStates.size()) {
                int diff = position - checkedStates.size() + 1;
                for (int i = 0; i < diff; i++) {
                    checkedStates.add(false);
                }
            }

            ToastDisplayInfo item = (ToastDisplayInfo) getItem(position);
            // Lets onItemChecked find the right flag after the row view has been recycled.
            holder.position = position;

            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
            }

            if (item != null) {
                holder.nameView.setText(item.title);
                holder.infoView.setText(item.tag);
                holder.actionButton.setTag(position);

                setItemIcon(item, holder);
                // item.time is what parseApk fills through setTime with the file length;
                // onItemLongClick copies it to the page's selectedSize.
                holder.targetId = item.time;
            }

            // The tag must be set before setChecked, because setChecked can fire onCheckedChanged,
            // which reads the holder from the tag.
            holder.checkBox.setTag(holder);
            holder.checkBox.setChecked(isChecked(position));
            // While the page is collapsed, the expandable area is hidden and its bottom margin is
            // set to the page's scrollThreshold.
            if (holder != null && outerPage.collapsed) {
                ((LinearLayout.LayoutParams) holder.expandView
                        .getLayoutParams()).bottomMargin = outerPage.scrollThreshold;
                holder.expandView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void setItemIcon(ToastDisplayInfo item, ItemViewHolder holder) {
        try {
            // The cache key is built from summary, which parseApk fills through setSummary with
            // the package name.
            String cacheKey = JsonUtils.buildCacheKey(-1, item.summary);

            RecyclableBitmapDrawable cacheBitmapDrawable = outerPage.dataManager
                    .get(cacheKey);
            if (cacheBitmapDrawable == null) {
                Logger.debug("setItemIcon>>>>1");
                // On a cache miss, the APK at item.label is parsed again. item now refers to the
                // parsed result, so the installed-game fallback below uses its summary. A null
                // result or any other exception ends in the default icon.
                item = ApkParser.parseApk(outerPage.context2, item.label);
                if (item.icon != null) {
                    Logger.debug("setItemIcon>>>>2");
                    BitmapDrawable draw = (BitmapDrawable) item.icon;
                    cacheBitmapDrawable = new RecyclableBitmapDrawable(
                            outerPage.resources, draw.getBitmap());
                    outerPage.dataManager.put(cacheKey, cacheBitmapDrawable);
                }
            }

            if (cacheBitmapDrawable != null) {
                Logger.debug("setItemIcon>>>>3");
                holder.icon.setImageDrawable(cacheBitmapDrawable);
            } else {
                Logger.debug("setItemIcon>>>>4");
                // With no APK icon, the installed game's icon from the upgrade manager is used,
                // otherwise the default icon.
                InstalledGameInfo info = outerPage.app.getUpgradeAppManager().getInstalledGame(
                        item.summary);
                if (info != null) {
                    holder.icon.setImageDrawable(info
                            .getAppIcon(outerPage.packageManager));
                } else {
                    holder.icon
                            .setImageResource(R.drawable.default_icon_9u);
                }
            }
        } catch (Exception e) {
            holder.icon.setImageResource(R.drawable.default_icon_9u);
        }
    }

    private void refreshButtons() {
        // With something checked, the delete button shows the selected size; otherwise it is
        // disabled.
        if (checkedCount > 0) {
            outerPage.updateDeleteButtonSize();
        } else {
            outerPage.updateDeleteButtonDisabled();
        }
    }

    public void updateSelectAllText() {
        if (isAllSelected()) {
            outerPage.selectAllButton.setText(outerPage.resources
                    .getText(R.string.un_selectAll));
        } else {
            outerPage.selectAllButton.setText(outerPage.resources
                    .getText(R.string.selectAll));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onItemChecked(buttonView, isChecked);
    }

    private void onItemChecked(CompoundButton buttonView, boolean isChecked) {
        // With no flags there is no index to write, so nothing is updated.
        if (checkedStates.size() == 0) {
            return;
        }
        // The count changes only when the checkbox reports being pressed, so rebinding in getView,
        // which calls setChecked, leaves checkedCount alone.
        if (buttonView.isPressed()) {
            updateCheckedCount(isChecked);
        }

        // save state
        ItemViewHolder holder = (ItemViewHolder) buttonView.getTag();
        checkedStates.set(holder.position, isChecked);

        updateSelectAllText();
        outerPage.topBar.requestLayout();
        refreshButtons();
    }

    private void updateCheckedCount(boolean isChecked) {
        if (isChecked) {
            checkedCount++;
        } else {
            checkedCount--;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
                                   long id) {
        // A long press first enters edit mode, then toggles the pressed row as a tap would.
        if (!editMode) {
            outerPage.toggleEditMode();
        }
        outerPage.refreshExpanded();
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        CheckBox cb = holder.checkBox;
        if (cb != null) {
            cb.setChecked(!cb.isChecked());
            updateCheckedCount(cb.isChecked());
            // save state
            checkedStates.set(position, cb.isChecked());
            outerPage.selectedSize = holder.targetId;
            refreshButtons();
            updateSelectAllText();
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (editMode) {
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            CheckBox cb = holder.checkBox;
            cb.setChecked(!cb.isChecked());
            updateCheckedCount(cb.isChecked());
            // save state
            checkedStates.set(position, cb.isChecked());
            refreshButtons();
            updateSelectAllText();
        } else if (outerPage.adapter != null
                && outerPage.adapter.isEnabled(position)) {
            // Outside edit mode, only enabled rows expand, and not while the page is scanning.
            if (!outerPage.scanning) {
                outerPage.onItemExpand(parent, view, position);
            }
        }
    }
}
