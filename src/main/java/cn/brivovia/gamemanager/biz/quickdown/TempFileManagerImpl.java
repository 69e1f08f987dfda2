/*
 * Tracks the temporary files of one connection. create makes a DiskTempFile in the java.io.tmpdir
 * directory and records it. deleteAll deletes each recorded file and then forgets them all.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TempFileManagerImpl implements TempFileManager {

	private final String tempDir;

	private final List tempFiles;

	public TempFileManagerImpl() {
		this.tempDir = System.getProperty("java.io.tmpdir");
		this.tempFiles = new ArrayList();
	}

	@Override
	public TempFileHandle create() throws IOException {
		DiskTempFile tempFile = new DiskTempFile(this.tempDir);
		this.tempFiles.add(tempFile);
		return tempFile;
	}

	@Override
	public void deleteAll() {
		for (TempFileHandle file : (List<TempFileHandle>) this.tempFiles) {
			// Failures are ignored per file, so one failed delete does not stop the others.
			try {
				file.delete();
			} catch (Exception ignored) {
			}
		}
		// Clearing means a later deleteAll does not try to delete the same files again.
		this.tempFiles.clear();
	}
}
