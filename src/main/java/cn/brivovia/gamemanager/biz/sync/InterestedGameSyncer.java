/*
 * Forwards interested-game deletions and insertions as messages on the application's message pump,
 * passing the list unchanged with the same arg as the other syncers.
 */
package cn.brivovia.gamemanager.biz.sync;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.List;

/**
 * 感兴趣的游戏同步回调
 * 
 */
public class InterestedGameSyncer implements InterestedGameCallback {

	@Override
	public void deleteInterestedGames(List list) {
		BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.INTERESTED_GAME_DATA_DELETE,
				list, 3);
	}

	@Override
	public void insertInterestedGames(List list) {
		BrivoViaClientApplication.instance().getMessagePump().sendMessageArg1(MessageType.INTERESTED_GAME_DATA_INSERT,
				list, 3);
	}

}
