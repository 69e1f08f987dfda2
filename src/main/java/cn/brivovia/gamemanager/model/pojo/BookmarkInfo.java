package cn.brivovia.gamemanager.model.pojo;

/**
 * A bookmarked web page (table bookmarks).
 */
public class BookmarkInfo {

	public int id;

	public String title;

	public String url;

	public BookmarkInfo(int id, String title, String url) {
		this.id = id;
		this.title = title;
		this.url = url;
	}
}
