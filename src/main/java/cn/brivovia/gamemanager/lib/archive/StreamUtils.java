/*
 * Reads little-endian values from a DataInput, which itself reads big-endian, and closes streams
 * without throwing. ArchiveReader parses its archive format with these helpers.
 */
package cn.brivovia.gamemanager.lib.archive;

import java.io.Closeable;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore exception
        }
    }

    /**
     * End of stream becomes -1, which the entry loops treat as the end of the archive.
     */
    public static short readEntryHeader(DataInput dataInput) throws IOException{
        short result = -1;
        try {
            result = readSwappedShort(dataInput);
        } catch (EOFException e) {
            // return -1
        }
        return result;
    }

    public static byte readByte(DataInput dataInput) throws IOException{
        return dataInput.readByte();
    }

    public static short readSwappedShort(DataInput dataInput) throws IOException{
        short n = dataInput.readShort();
        // Swaps the two bytes, so the input bytes 0x34 0x12, read as 0x3412, return 0x1234.
        n = (short) ((n << 8) & 0x0000ff00 | (n >> 8) & 0x000000ff);
        return n;
    }

    public static int readSwappedInt(DataInput dataInput) throws IOException{
        int n = dataInput.readInt();
        // Reverses all four bytes, so the input bytes 0x78 0x56 0x34 0x12, read as 0x78563412,
        // return 0x12345678.
        n = (n << 24) & 0xff000000 |
                ((n >>> 24) & 0x000000ff | (n >>> 8) & 0x0000ff00 | (n << 8) & 0x00ff0000);
        return n;
    }
}
