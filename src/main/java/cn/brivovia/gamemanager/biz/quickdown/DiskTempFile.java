/*
 * Temporary file on disk, created in the given directory with prefix NanoHTTPD- and opened for
 * writing on construction. delete closes that stream and then removes the file; getPath returns
 * its absolute path.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DiskTempFile implements TempFileHandle {

	private File tempFile;

	private OutputStream output;

	public DiskTempFile(String tempdir) throws IOException {
		this.tempFile = File.createTempFile("NanoHTTPD-", "", new File(tempdir));
		this.output = new FileOutputStream(this.tempFile);
	}

	@Override
	public void delete() {
		HttpServer.closeQuietly(this.output);
		this.tempFile.delete();
	}

	@Override
	public String getPath() {
		return this.tempFile.getAbsolutePath();
	}
}
