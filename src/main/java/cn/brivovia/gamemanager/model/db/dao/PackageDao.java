package cn.brivovia.gamemanager.model.db.dao;

/**
 * Lookup in the known-game package table (pkgs.db); implemented by PkgDao.
 */
public interface PackageDao {

	/** Whether the package name is listed in the pkgs table. */
	boolean hasPackage(String pkgName);
}
