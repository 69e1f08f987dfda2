package cn.brivovia.gamemanager.biz.mygames;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one upgrade row, found once when the row is inflated. The adapter rewrites
 * itemView and childPosition on each bind and sets the holder as the tag of both buttons.
 */
public class UpgradeViewHolder  {
    ImageView icon;
    TextView name;
    TextView curVersion;
    TextView newVersion;
    TextView interval;
    TextView fileLength;
    TextView titleNew, titleNow;
    Button upgradeButton;
    Button ignoreButton;
    View expandable;
    TextView upgradeDesc;
    ImageView divider;
    ImageView listMark; // 列表小图标
    View itemView; //itemRoot
    int childPosition;
	TextView updating;
	final UpgradePage owner;

	public UpgradeViewHolder(UpgradePage page) {
		owner = page;
	}
	
}
