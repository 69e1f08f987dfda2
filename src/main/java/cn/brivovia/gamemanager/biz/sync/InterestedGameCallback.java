/*
 * Callback contract for reporting deleted or inserted interested games as lists.
 */
package cn.brivovia.gamemanager.biz.sync;

import java.util.List;

/**
 * 感兴趣的游戏同步回调
 * 
 */
public interface InterestedGameCallback {
	void deleteInterestedGames(List list);
	
	void insertInterestedGames(List list);
}
