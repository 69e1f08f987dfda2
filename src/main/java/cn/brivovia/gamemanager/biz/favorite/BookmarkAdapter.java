/*
 * Shows the bookmark page's favorites as rows, each with a checkbox and a title. It reads and
 * writes the page's package-level fields directly. getView inflates or reuses a row, adds the
 * row's flag to the page's checkedStates the first time the row is drawn, and restores the
 * checkbox from that flag. The checkbox listener pushes each change back into the page's flags,
 * count, select-all label and delete button.
 */
package cn.brivovia.gamemanager.biz.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.pojo.BookmarkInfo;

class BookmarkAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    final FavoriteBookmarkPage page;

    BookmarkAdapter(FavoriteBookmarkPage page) {
        super();
        this.page = page;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        // Only a real press changes the count. setChecked calls from getView and from the page's
        // click handlers also reach this listener, and those handlers update the count themselves,
        // so counting here too would count twice.
        if (checkBox.isPressed()) {
            page.updateCheckedCount(checked);
        }
        // The tag holds the row position, which getView sets before calling setChecked, so the
        // flag goes to the right index even for a reused row.
        page.checkedStates.set((Integer) checkBox.getTag(), checked);
        if (page.checkedCount == this.getCount()) {
            page.selectAllButton.setText("取消全选");
        } else {
            page.selectAllButton.setText("全选");
        }
        page.editView.requestLayout();
        if (page.checkedCount > 0)
            page.enableDelete();
        else
            page.disableDelete();
    }

    @Override
    public int getCount() {
        return page.favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return page.favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BookmarkViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(page.context2).inflate(
                    R.layout.more_my_favorite_bookmark_listview_item, null);

            viewHolder = new BookmarkViewHolder(page);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cbItemId);
            viewHolder.title = (TextView) view.findViewById(R.id.tvTitle);

            viewHolder.checkBox.setOnCheckedChangeListener(this);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BookmarkViewHolder) view.getTag();
        }

        // A flag is appended only when the position equals the current size. The get at the end of
        // this method needs a flag for every earlier position, e.g. position 4 needs flags 0 to 3
        // to exist already.
        if (position == page.checkedStates.size()) {
            // 首次显示该位置时，补充未选中状态
            page.checkedStates.add(false);
        }

        if (page.editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // The tag must be set before setChecked, because setChecked can fire onCheckedChanged,
        // which reads the tag as the index to write.
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.setChecked((Boolean) page.checkedStates.get(position));

        BookmarkInfo info = (BookmarkInfo) this.getItem(position);
        viewHolder.title.setText(info.title);

        return view;
    }

}
