package cn.brivovia.gamemanager.model.pojo;

/**
 * Name, level, count and description of a game entry; implemented by GameSummaryInfo.
 */
public interface GameSummary {

	String getName();

	int getLevel();

	int getCount();

	String getDesc();
}
