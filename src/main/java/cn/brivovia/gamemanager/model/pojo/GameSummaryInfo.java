/*
 * Plain GameSummary implementation keeping a level, name, count and description behind getters and
 * setters with no checks; unset fields read as 0 or null.
 */
package cn.brivovia.gamemanager.model.pojo;

public class GameSummaryInfo implements GameSummary {

	private int level;
	private String name;
	private int count;
	private String desc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCount() {
		return count;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDesc() {
		return desc;
	}

}
