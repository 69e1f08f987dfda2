package cn.brivovia.gamemanager.biz.quickdown;

/**
 * A temp file that holds a request body.
 */
public interface TempFileHandle {

	void delete();

	String getPath();
}
