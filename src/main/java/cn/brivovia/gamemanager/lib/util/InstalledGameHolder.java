/*
 * Holds one game's info with a cached size, null until set, and a flag the comparators read.
 */
package cn.brivovia.gamemanager.lib.util;

import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;

public class InstalledGameHolder {
	public InstalledGameInfo gameInfo;
	public Long cachedSize;
	public boolean flagged = false;

	public InstalledGameHolder(InstalledGameInfo gameInfo) {
		super();
		this.gameInfo = gameInfo;
	}
}
