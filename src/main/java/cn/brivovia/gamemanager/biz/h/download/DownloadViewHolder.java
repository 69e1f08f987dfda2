/*
 * Holds the views of one download row or grid cell; DownloadViewUpdater reads it from the item
 * view's tag, and DownloadStateRenderer writes to its fields directly.
 */
package cn.brivovia.gamemanager.biz.h.download;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.ui.ListViewItemButton;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;

public class DownloadViewHolder {

    public View contentView;
    public View infoContainer;
    public View mainContainer;
    public View iconContainer;
    public RecyclingImageView iconImage;
    /**
     * Shown only while downloading; its drawable marks wifi or no wifi.
     */
    public RecyclingImageView networkIcon;
    public TextView titleText;
    public TextView sizeText;
    public TextView subtitleText;
    public TextView descriptionText;
    public TextView statusText;
    public TextView progressText;
    /**
     * In grid mode, carries the extracting, installing or waiting label.
     */
    public TextView speedText;
    public ProgressBar progressBar;
    public ListViewItemButton primaryButton;
    public ListViewItemButton secondaryButton;
    public ListViewItemButton tertiaryButton;
    public int position;
    public View extraView;
    public View removeView;
    public View cancelView;
    public View pauseView;

}
