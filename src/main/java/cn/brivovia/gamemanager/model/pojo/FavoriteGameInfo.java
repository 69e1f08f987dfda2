package cn.brivovia.gamemanager.model.pojo;

/**
 * A game the user added to favorites (table favorites).
 */
public class FavoriteGameInfo {

	public int gameId;

	public String name;

	public String versionName;

	public int versionCode;

	/** Detail page URL of the game. */
	public String detailUrl;

	public String downloadUrl;

	public String iconUrl;

	/** Local copy of the icon. */
	public String iconPath;

	public int fileLength;

	public int gameType;

	public String category;

	public FavoriteGameInfo(int gameId, String name, String versionName, int versionCode, String detailUrl,
			String downloadUrl, String iconUrl, String iconPath, int fileLength, int gameType, String category) {
		this.gameId = gameId;
		this.name = name;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.detailUrl = detailUrl;
		this.downloadUrl = downloadUrl;
		this.iconUrl = iconUrl;
		this.iconPath = iconPath;
		this.fileLength = fileLength;
		this.gameType = gameType;
		this.category = category;
	}
}
