/*
 * Plain holder for one followed game, filled either by the full constructor or field by field
 * after the empty one; toString prints only id, gameId, packageName and title.
 */
package cn.brivovia.gamemanager.model.pojo;

/**
 * A game the user follows (table interested_game).
 */
public class InterestedGame {

	public int id;

	public int gameId;

	public String packageName;

	public String title;

	public String summary;

	public String iconUrl;

	public String iconDestPath;

	public InterestedGame() {
	}

	public InterestedGame(int id, int gameId, String packageName, String title, String summary,
			String iconUrl, String iconDestPath) {
		this.id = id;
		this.gameId = gameId;
		this.packageName = packageName;
		this.title = title;
		this.summary = summary;
		this.iconUrl = iconUrl;
		this.iconDestPath = iconDestPath;
	}

	@Override
	public String toString() {
		// Leaves out summary, iconUrl and iconDestPath, so two objects that differ only in those
		// print the same.
		return "InterestedGame [id=" + id + ", gameId=" + gameId + ", packageName=" + packageName
				+ ", title=" + title + "]";
	}
}
