/*
 * Downloads a URL into a file on disk for ImageDownloadManager.downloadFile. It creates missing
 * parent folders and then streams the body straight into the target path through NetClient.
 */
package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gamemanager.api.network.DownloadListener;
import cn.brivovia.gamemanager.api.network.NetClient;
import cn.brivovia.gamemanager.biz.util.NativeUtil;

import java.io.File;
import java.io.FileOutputStream;

class FileDownloadTask2 implements Runnable {
	final DownloadListener callback;
	final ImageDownloadManager manager;
	final String filePath;
	final String url;

	FileDownloadTask2(ImageDownloadManager imagedownloadmanager, String filePath, String url,
			DownloadListener callback) {
		manager = imagedownloadmanager;
		this.filePath = filePath;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// mkdirs
			File tempfile = new File(filePath);

			// The parent directory must exist before the FileOutputStream below is opened, or
			// opening it throws.
			if (!NativeUtil.fileExists(tempfile.getParent())) {
				File parentfile = tempfile.getParentFile();
				parentfile.mkdirs();
			}

			// If the stream cannot be opened, the exception is printed below and this code never
			// calls the callback.
			NetClient.downloadTo(url, new FileOutputStream(filePath), 5, callback);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
