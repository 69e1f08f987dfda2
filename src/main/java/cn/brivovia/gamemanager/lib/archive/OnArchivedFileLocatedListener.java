/*
 * Callbacks from locateFile: a header then the bounded entry data, or onNotFound.
 */
package cn.brivovia.gamemanager.lib.archive;

import java.io.InputStream;

public interface OnArchivedFileLocatedListener {

    void onFileHeader(String fileName, int length, boolean isDir);

    void onFileData(InputStream inputStream, int length);

    void onNotFound();
}
