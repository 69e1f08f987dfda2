/*
 * Holds type, sort, region and status choices; ids default to -1, names to null and statusName to
 * an empty string.
 */
package cn.brivovia.gamemanager.model.pojo;

public class GameConfigInfo {
	public int typeId = -1;
	public String typeName = null;
	public int sortId = -1;
	public String sortName = null;
	public int regionId = -1;
	public String regionName = null;
	public int statusId = -1;
	public String statusName = "";
}
