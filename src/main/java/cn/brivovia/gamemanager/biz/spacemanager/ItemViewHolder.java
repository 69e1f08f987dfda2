package cn.brivovia.gamemanager.biz.spacemanager;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;

/**
 * Caches the views of one list row. Index rows set only indexView, and package rows set the rest.
 */
public class ItemViewHolder {
    public TextView nameView;
    /**
     * Set from the item's time at each bind, and read back as the selected size on long click.
     */
    public long targetId;
    /**
     * package info view
     **/
    public TextView infoView;
    /**
     * action button
     **/
    public Button actionButton;
    /**
     * app icon view
     **/
    public RecyclingImageView icon;
    /**
     * checkbox in edit mode
     **/
    public CheckBox checkBox;
    /**
     * index of the group
     **/
    public TextView indexView;
    /**
     * item position
     **/
    public int position;
    /**
     * expanded view
     **/
    public View expandView;
    final SpaceManagerPkgsPage outerPage;

    public ItemViewHolder(SpaceManagerPkgsPage this$0) {
        super();
        outerPage = this$0;
    }
}
