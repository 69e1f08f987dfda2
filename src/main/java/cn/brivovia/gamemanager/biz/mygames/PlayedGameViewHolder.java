package cn.brivovia.gamemanager.biz.mygames;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.gamemanager.biz.base.ui.ListViewItemButton;
import cn.brivovia.gamemanager.biz.base.ui.RecyclingImageView;

/**
 * Cached views of one played-game row, kept as the row's tag and as the tag of its buttons.
 * launch1 to launch5 are the menu entries: detail, gifts, strategies, forum and uninstall.
 */
class PlayedGameViewHolder {

    final PlayGamesPage page;

    View itemView;
    RecyclingImageView appIcon;
    TextView appName;
    RecyclingImageView stateIcon;
    ListViewItemButton actionButton;
    View expandable;
    TextView playTimes;
    TextView wifiText;
    TextView gprsText;
    ImageView wifiIcon;
    ImageView gprsIcon;
    View launch1;
    View launch2;
    View launch3;
    View launch4;
    View launch5;
    ImageView giftIcon;
    ImageView strategiesIcon;
    ImageView strategiesIconMenu;
    ImageView giftIconMenu;
    View networkLayout;
    View emptyView;
    View newIcon;
    int position;

    PlayedGameViewHolder(PlayGamesPage page) {
        this.page = page;
    }
}
