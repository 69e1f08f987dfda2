/*
 * Caches one navigation row's icon, label and badge views so that recycled rows skip repeated view
 * lookups.
 */
package cn.brivovia.gamemanager.biz.main;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for navigation list view
 */
class NavigationItemHolder {
    final NavigationPanel panel;
    ImageView icon;
    TextView text;
    TextView count;

    NavigationItemHolder(NavigationPanel panel) {
        this.panel = panel;
    }

}
