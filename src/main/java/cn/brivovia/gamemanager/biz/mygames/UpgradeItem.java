package cn.brivovia.gamemanager.biz.mygames;

import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;

/**
 * 升级列表项
 */
public class UpgradeItem  {
    final UpgradePage owner;
    public InstalledGameInfo installedInfo;
    public DownloadRecord downloadRecord;
    public UpgradeEntryState state;
    /**
     * Null until the adapter caches the installed label; it is never cached while
     * installedInfo.gameId is -1.
     */
    public CharSequence displayName; // 缓存的label
    
	public UpgradeItem(UpgradePage page, InstalledGameInfo installedItem,
                DownloadRecord downloadRecord) {
		owner = page;
		this.downloadRecord = null;
		installedInfo = installedItem;
		this.downloadRecord = downloadRecord;
	}
	
}
