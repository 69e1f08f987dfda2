/*
 * Unpacks a custom archive format from a stream that may or may not be gzipped. The format is two
 * signature bytes, a little-endian version short, then entries. Each entry starts with a
 * little-endian header short whose top bit marks a directory and whose low 15 bits give the UTF-8
 * name length. Files then carry a little-endian int content length and the bytes. extract writes
 * every entry under baseDir through resolveEntry. locateFile scans for one name and hands its data
 * to a listener. Both share a 4096-byte buffer per thread.
 */
package cn.brivovia.gamemanager.lib.archive;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads archives created by MiniArchiver, optionally gzip-compressed.
 */
public class ArchiveReader {

    // thread-local buffer, shared to avoid constant allocatation.
    private static final ThreadLocal threadBuffer = new ThreadLocal();

    public static void extract(InputStream inputStream, File baseDir) {
        DataInputStream dataInputStream = null;
        try {
            baseDir.mkdirs();
            final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // Peeks at two bytes and rewinds, so the gzip or plain reader still starts at the
            // first byte. The first byte is the low half, matching how GZIPInputStream.GZIP_MAGIC
            // is laid out.
            bufferedInputStream.mark(2);
            int magic = bufferedInputStream.read();
            magic = ((bufferedInputStream.read() << 8) ^ magic) & 0xffff;
            bufferedInputStream.reset();
            if (magic == GZIPInputStream.GZIP_MAGIC)
                dataInputStream = new DataInputStream(new GZIPInputStream(bufferedInputStream));
            else
                dataInputStream = new DataInputStream(bufferedInputStream);

            // check magic
            byte b1 = StreamUtils.readByte(dataInputStream);
            byte b2 = StreamUtils.readByte(dataInputStream);
            // A wrong signature throws a RuntimeException, which escapes the IOException catch.
            // The finally block still closes the stream.
            if ((0xFF & b1) != 0xfc || (0xFF & b2) != 0x83) {
                throw new RuntimeException("Not a valid archive file created by MiniArchiver");
            }

            // skip version code
            StreamUtils.readSwappedShort(dataInputStream);

            extractEntries(dataInputStream, baseDir);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(dataInputStream);
        }
    }

    public static void extractEntries(DataInputStream dataInputStream, File baseDir) throws IOException {
        short header;
        while ((header = StreamUtils.readEntryHeader(dataInputStream)) != -1) {
            // The header is sign-extended when widened, so a directory header like 0x8005 still
            // tests positive. The mask recovers length 5.
            if (((1 << 15) & header) > 0) {    // Most significant bit indicates whether it is a directory or a file
                createDirectory(dataInputStream, baseDir, (short) ((~(1 << 15)) & header));
            } else {
                writeFile(dataInputStream, baseDir, header);
            }
        }
    }

    public static void createDirectory(DataInputStream dataInputStream, File baseDir, short nameLength) throws IOException {
        // read directory name
        byte[] nameBuf = new byte[nameLength];
        int nameOffset = 0;
        while (nameOffset < nameBuf.length) {
            nameOffset += dataInputStream.read(nameBuf, nameOffset, nameBuf.length - nameOffset);
        }
        String dirName = new String(nameBuf, "utf-8");
        // resolveEntry throws if the name escapes baseDir. mkdir creates only the last level.
        File dir = resolveEntry(baseDir, dirName);
        dir.mkdir();
    }

    private static File resolveEntry(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = file.getCanonicalPath();
        // Canonical paths resolve "..", so "../x" is rejected. The trailing separator in prefix
        // stops a base of "/d/base" from accepting "/d/base2/x".
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return file;
    }

    public static void writeFile(DataInputStream dataInputStream, File baseDir, short nameLength) throws IOException {
        // read file name
        byte[] nameBuf;
        // Names up to 4096 bytes reuse the thread buffer. Longer names get their own array.
        if (nameLength > 4096) {
            nameBuf = new byte[nameLength];
        } else {
            nameBuf = getThreadBuffer();
        }
        int nameOffset = 0;
        while (nameOffset < nameLength) {
            nameOffset += dataInputStream.read(nameBuf, nameOffset, nameLength - nameOffset);
        }
        // The name is copied into a String before the same thread buffer is reused below for
        // content.
        String fileName = new String(nameBuf, 0, nameLength, "utf-8");

        // read file content length
        int dataLength = StreamUtils.readSwappedInt(dataInputStream);

        // read file content
        FileOutputStream fos = null;
        try {
            File file = resolveEntry(baseDir, fileName);
            File parentFile = file.getParentFile();
            // Missing parent directories are created, so a file entry does not need a preceding
            // directory entry.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            fos = new FileOutputStream(file);
            byte[] buffer = getThreadBuffer();
            int len;
            int dataOffset = 0;
            while (dataOffset < dataLength) {
                // Copies in chunks of at most 4096 bytes, the thread buffer's size. A length of
                // 10000 copies 4096, 4096, then 1808 bytes.
                len = dataInputStream.read(buffer, 0, Math.min(4096, dataLength - dataOffset));
                fos.write(buffer, 0, len);
                dataOffset += len;
            }
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }

    private static boolean findEntry(DataInputStream dataInputStream, String fileName, OnArchivedFileLocatedListener listener) throws IOException {
        boolean found = false;

        // check magic
        byte b1 = StreamUtils.readByte(dataInputStream);
        byte b2 = StreamUtils.readByte(dataInputStream);
        if ((0xFF & b1) != 0xfc || (0xFF & b2) != 0x83) {
            throw new RuntimeException("Not a valid archive file created by MiniArchiver");
        }

        // skip version code
        StreamUtils.readSwappedShort(dataInputStream);

        short header;
        boolean isDirectory;
        String entryFileName;
        int length;
        // Directory entries carry no content length, so length stays 0 and nothing is skipped.
        // Non-matching files skip exactly their content.
        while ((header = StreamUtils.readEntryHeader(dataInputStream)) != -1) {
            isDirectory = ((1 << 15) & header) > 0;
            if (isDirectory) {
                entryFileName = readEntryName(dataInputStream, (short) ((~(1 << 15)) & header));
                length = 0;
            } else {
                entryFileName = readEntryName(dataInputStream, header);
                length = StreamUtils.readSwappedInt(dataInputStream);
            }

            if (fileName.equals(entryFileName)) {
                listener.onFileHeader(fileName, length, isDirectory);
                // The data stream is bounded to this entry's length and the underlying stream is
                // closed right after the callback, so the listener must finish reading inside
                // onFileData.
                listener.onFileData(new LimitedInputStream(dataInputStream, length), length);
                dataInputStream.close();
                found = true;
                break;
            } else {
                dataInputStream.skipBytes(length);
            }
        }

        return found;
    }

    public static void locateFile(InputStream inputStream, String fileName, OnArchivedFileLocatedListener listener) {
        // Rejects a null listener before touching the stream.
        if (listener == null) {
            throw new NullPointerException("OnArchivedFileLocatedListener is null");
        }

        DataInputStream dataInputStream = null;
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            bufferedInputStream.mark(2);
            int magic = bufferedInputStream.read();
            magic = ((bufferedInputStream.read() << 8) ^ magic) & 0xffff;
            bufferedInputStream.reset();
            if (magic == GZIPInputStream.GZIP_MAGIC)
                dataInputStream = new DataInputStream(new GZIPInputStream(bufferedInputStream));
            else
                dataInputStream = new DataInputStream(bufferedInputStream);

            // onNotFound fires only when the scan reaches the end without a match. An IOException
            // is only printed.
            if (!findEntry(dataInputStream, fileName, listener)) {
                listener.onNotFound();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(dataInputStream);
        }
    }

    private static String readEntryName(InputStream inputStream, short nameLength) throws IOException {
        byte[] nameBuf;
        if (nameLength > 4096) {
            nameBuf = new byte[nameLength];
        } else {
            nameBuf = getThreadBuffer();
        }
        int nameOffset = 0;
        while (nameOffset < nameLength) {
            nameOffset += inputStream.read(nameBuf, nameOffset, nameLength - nameOffset);
        }
        return new String(nameBuf, 0, nameLength, "utf-8");
    }

    /**
     * Creates the 4096-byte buffer lazily, once per thread. Callers on the same thread share it,
     * so it must not be held across calls.
     */
    public static byte[] getThreadBuffer() {
        byte[] buffer = (byte[]) threadBuffer.get();
        if (buffer == null) {
            buffer = new byte[4096];
            threadBuffer.set(buffer);
        }
        return buffer;
    }
}
