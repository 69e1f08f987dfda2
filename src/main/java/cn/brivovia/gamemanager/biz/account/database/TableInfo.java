/*
 * Holds one table's name, its CREATE statement and optional upgrade statements paired with the
 * column names they add. DatabaseHelper uses the name to check whether the table exists and runs
 * createSql only when it is missing. It runs upgradeSqls[i] only when the column upgradeColumns[i]
 * is absent.
 */
package cn.brivovia.gamemanager.biz.account.database;

/**
 * 数据表对象
 */
public class TableInfo {
	private String tableName = "";
	private String createSql;
	// 升级语句的数组 , 能够升级表字段
	private String[] upgradeSqls;
	// 升级的字段，用以判断该表现有字段之中是否含有该字段，以避免重复增加字段产生Sql异常
	private String[] upgradeColumns;

	/**
	 * This constructor leaves both upgrade arrays null, which marks a table with no upgrades.
	 */
	public TableInfo(String tableName, String createSql) {
		this.tableName = tableName;
		this.createSql = createSql;
	}

	/**
	 * DatabaseHelper applies the arrays only when they have equal length, matching them index by
	 * index.
	 */
	public TableInfo(String tableName, String createSql, String[] upgradeSqls,
			String[] upgradeColumns) {
		this.createSql = createSql;
		this.tableName = tableName;
		this.upgradeSqls = upgradeSqls;
		this.upgradeColumns = upgradeColumns;
	}

	public String getTableName() {
		return tableName;
	}

	public String getCreateSql() {
		return createSql;
	}

	public String[] getUpgradeSqls() {
		return upgradeSqls;
	}

	public String[] getUpgradeColumns() {
		return upgradeColumns;
	}
}
