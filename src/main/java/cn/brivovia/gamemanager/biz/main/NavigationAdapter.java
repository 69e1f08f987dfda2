/*
 * Feeds the navigation list from the arrays held by its NavigationPanel. The names set the row
 * count and text, and the icons and badges are looked up by the same position. Rows are recycled
 * through a NavigationItemHolder stored as the view tag.
 */
package cn.brivovia.gamemanager.biz.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gameb.R;

/**
 * DataAdapter for navigation list view
 */
public class NavigationAdapter extends BaseAdapter {

    final NavigationPanel panel;

    public NavigationAdapter(NavigationPanel panel) {
        this.panel = panel;
    }

    @Override
    public int getCount() {
        // A null name array gives an empty list; navIcons must hold at least as many entries as
        // navNames, since getView indexes both by position.
        return panel.navNames == null ? 0 : panel.navNames.length;
    }

    @Override
    public Object getItem(int index) {
        return panel.navNames[index];
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        NavigationItemHolder holder = null;
        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // from its tag, and every field is rebound below.
        if (null == convertView) {
            convertView = panel.layoutInflater.inflate(R.layout.navigation_item, null);
            holder = new NavigationItemHolder(panel);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.item_text);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (NavigationItemHolder) convertView.getTag();
        }
        holder.icon.setBackgroundResource(panel.navIcons[position]);
        holder.text.setText(" " + panel.navNames[position] + " ");
        panel.updateBadge(holder.count, position);
        return convertView;
    }

}
