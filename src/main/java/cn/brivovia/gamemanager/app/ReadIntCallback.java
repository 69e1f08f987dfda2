/*
 * An archive listener that reads a located file fully and stores its text as an int in result[0].
 * Carriage returns and line feeds are removed before parsing. Because result is a shared array,
 * the caller sees the value once the callback returns. Headers and not-found events leave result
 * untouched.
 */
package cn.brivovia.gamemanager.app;

import java.io.InputStream;

import cn.brivovia.gamemanager.lib.archive.OnArchivedFileLocatedListener;

class ReadIntCallback implements OnArchivedFileLocatedListener {
    final BrivoViaClientApplication app;
    final int[] result;

    ReadIntCallback(BrivoViaClientApplication app, int[] result) {
        this.app = app;
        this.result = result;
    }

    @Override
    public void onFileHeader(String path, int fileConfig, boolean begin) {

    }
    @Override
    public void onFileData(InputStream stream, int fileLengthInt) {
        int index = 0;
        final byte[] toRet = new byte[fileLengthInt];
        try {
            int count = 0;
            // Reads in a loop because read may return fewer bytes than asked for, stopping when
            // the buffer is full or read returns -1.
            while (index < toRet.length && count != -1) {
                count = stream.read(toRet, index, fileLengthInt - index);
                index += count;
            }
            // For example, the bytes "42\r\n" become "42" and then 42.
            result[0] = Integer.parseInt(new String(toRet, "utf-8").replaceAll("[\r\n]", ""));
        } catch (Exception ex) {
            // Unreadable or non-numeric content leaves result[0] at whatever value the caller put
            // there.
            ex.printStackTrace();
        }
    }

    @Override
    public void onNotFound() {
    }
}
