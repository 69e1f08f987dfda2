package cn.brivovia.gamemanager.biz.quickdown;

import java.io.IOException;

/**
 * Creates the temp files of one connection and deletes them after each request.
 */
public interface TempFileManager {

	TempFileHandle create() throws IOException;

	void deleteAll();
}
