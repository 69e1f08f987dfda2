/*
 * Per-row model for GameListAdapter that pairs an InstalledGameInfo with a label cached on first
 * bind and a new-icon flag that starts false.
 */
package cn.brivovia.gamemanager.biz.mygames;

import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;

public class ItemDataWrapper {
    final PlayGamesPage owner;
    public InstalledGameInfo gameInfo;
    public CharSequence label;
    public boolean showNewIcon;
    public Long timestamp;

    public ItemDataWrapper(PlayGamesPage owner, InstalledGameInfo gameInfo) {
        this.owner = owner;
        this.showNewIcon = false;
        this.gameInfo = gameInfo;
    }
}
