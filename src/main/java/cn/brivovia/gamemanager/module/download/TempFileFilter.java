/*
 * Accepts every file name except those ending in ".tmp", so unfinished downloads are not seeded as
 * cached images.
 */
package cn.brivovia.gamemanager.module.download;

import java.io.File;
import java.io.FilenameFilter;

class TempFileFilter implements FilenameFilter {
	final ImageDownloadManager manager;

	TempFileFilter(ImageDownloadManager imagedownloadmanager) {
		manager = imagedownloadmanager;
	}

	@Override
	public boolean accept(File file, String name) {
		boolean tmpfile = true;

		if (name.endsWith(".tmp")) {
			tmpfile = false;
		}

		return tmpfile;
	}
}
