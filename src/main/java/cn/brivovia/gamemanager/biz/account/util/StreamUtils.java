/*
 * Copies an input stream to an output stream in 8192-byte chunks until end of stream and counts
 * the bytes. readAllBytes gathers a whole stream in memory this way. Neither stream is closed.
 */
package cn.brivovia.gamemanager.biz.account.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static byte[] readAllBytes(InputStream in) throws IOException  {
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		copyStream(in, temp);
		return temp.toByteArray();
	}
	
	public static int copyStream(InputStream src, OutputStream dst) throws IOException {
		long result = copyStreamLong(src, dst);
		// Returns -1 when more than Integer.MAX_VALUE bytes were copied, even though all of them
		// were written.
		return (result > Integer.MAX_VALUE)? -1 : (int) result;
	}
	
	public static long copyStreamLong(InputStream src, OutputStream dst) throws IOException {
		byte[] temp = new byte[8192];
		long size = 0;
		while (true) {
			int readed = src.read(temp);
			if (-1 == readed)
				break;
			dst.write(temp, 0, readed);
			size += readed;
		}
		return size;
	}
}
