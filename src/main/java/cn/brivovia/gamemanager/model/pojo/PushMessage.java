/*
 * Its eleven fields follow the column order of notifications_tb, from code through show_end, and
 * the single constructor copies every argument into them as given, with no checks or conversion.
 */
package cn.brivovia.gamemanager.model.pojo;

/**
 * A server push message (table notifications_tb) with its display window and state.
 */
public class PushMessage {

	public int msgId;

	public int type;

	public String title;

	public String content;

	public long displayTime;

	public String targetLocation;

	public int displayState;

	/**
	 * The valid window is held as numbers, like the integer columns valid_start and valid_end.
	 */
	public long validStartTime;

	public long validEndTime;

	/**
	 * Unlike the valid window, showStartTime and showEndTime are strings, matching the text
	 * columns show_start and show_end.
	 */
	public String showStartTime;

	public String showEndTime;

	public PushMessage(int msgId, int type, String title, String content, long displayTime,
			String targetLocation, int displayState, long validStartTime, long validEndTime,
			String showStartTime, String showEndTime) {
		this.msgId = msgId;
		this.type = type;
		this.title = title;
		this.content = content;
		this.displayTime = displayTime;
		this.targetLocation = targetLocation;
		this.displayState = displayState;
		this.validStartTime = validStartTime;
		this.validEndTime = validEndTime;
		this.showStartTime = showStartTime;
		this.showEndTime = showEndTime;
	}
}
