package cn.brivovia.gamemanager.model.db.dao;

import java.util.List;

/**
 * Read side of the ignored-upgrade list (table ignore_upgrade); ServiceLocator hands out
 * IgnoredUpgradeDao for it.
 */
public interface IgnoredAppDao {

	/** Package names whose upgrades the user chose to ignore, newest first. */
	List<String> getIgnoredPackages();
}
