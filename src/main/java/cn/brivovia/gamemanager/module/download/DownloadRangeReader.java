/*
 * Reads a download's saved progress from its .apk.cfg file in the apks directory without creating
 * a DownloadTask. The file is mapped read-only as big-endian longs. The low byte of long 0 is the
 * thread count, long 1 is returned as stored, long 2 is the allocated position, and each thread
 * owns a start/end pair from long 3 on. Subtracting every unfinished span from the allocated
 * position gives the bytes already written. Both methods return null when the directory or file is
 * missing, the thread count is zero, or reading throws.
 */
package cn.brivovia.gamemanager.module.download;

import android.content.Context;

import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;

public class DownloadRangeReader {
    public static long[] readRangeInfo(Context context, DownloadRecord record) {
        long[] data = null;
        File apksDir = BusinessUtil.getApksDir(context);
        if (apksDir != null) {
            String dir = apksDir.toString();
            // The path is built from the record's fields. For example, package a.b, versionCode 5
            // and playType 1 give dir/a.b.5_1.apk.cfg.
            String cfgPath = JsonUtils.obtainStringBuilder().append(dir).append('/')
                    .append(record.packageName)
                    .append('.').append(record.versionCode).append('_')
                    .append(record.playType).append(".apk.cfg").toString();
            File cfgFile = new File(cfgPath);
            if (!cfgFile.exists())
                return data;
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(cfgPath);
                FileChannel channel = inputStream.getChannel();
                // If the file is too short for an index read below, get throws; the catch only
                // logs it and the method returns null.
                LongBuffer longBuf = channel.map(FileChannel.MapMode.READ_ONLY, 0, cfgFile.length()).asLongBuffer();
                // The cast applies before the mask, so this keeps the low byte of long 0, which is
                // header byte 7, giving 0 to 255 threads.
                int threadCount = (int) longBuf.get(0) & 0xFF;
                if (threadCount > 0) {
                    long totalRemaining = longBuf.get(2);
                    // 已分配位置减去各线程未完成的区间
                    for (int index = 0; index < threadCount; index++) {
                        // Thread i's end is long 2i+4 and its start is long 2i+3. For example,
                        // thread 1 uses longs 5 and 6.
                        int rangeEndIndex = (index * 2) + 3 + 1;
                        int rangeStartIndex = rangeEndIndex - 1;
                        // Allocated 900 with unfinished spans of 100 and 50 leaves 750 bytes
                        // written.
                        totalRemaining -= longBuf.get(rangeEndIndex) - longBuf.get(rangeStartIndex);
                    }
                    data = new long[2];
                    data[0] = totalRemaining;
                    data[1] = longBuf.get(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                JsonUtils.closeQuietly((Closeable) inputStream);
            }
        }
        return data;
    }

    public static long[] readRangeInfoWithFlag(Context context, DownloadRecord record) {
        long[] data = null;
        File apksDir = BusinessUtil.getApksDir(context);
        if (apksDir != null) {
            String dir = apksDir.toString();
            String cfgPath = JsonUtils.obtainStringBuilder().append(dir).append('/')
                    .append(record.packageName)
                    .append('.').append(record.versionCode).append('_')
                    .append(record.playType).append(".apk.cfg").toString();
            File cfgFile = new File(cfgPath);
            // Unlike readRangeInfo, an empty file returns null here before anything is mapped.
            if (!cfgFile.exists() || cfgFile.length() <= 0)
                return data;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(cfgPath);
                FileChannel channel = inputStream.getChannel();
                LongBuffer longBuf = channel.map(FileChannel.MapMode.READ_ONLY, 0, cfgFile.length()).asLongBuffer();
                long tmp = longBuf.get(0);
                int threadCount = (int) tmp & 0xFF;
                if (threadCount > 0) {
                    // The shift keeps the top two bytes, which DownloadTask.writeCount fills with
                    // elapsed seconds. The masks drop the sign bits, so bytes 0x01 and 0x2C give
                    // 300.
                    long flagData = tmp >> 48;
                    int flag = ((int) flagData & 0xFF00) | ((int) flagData & 0xFF);
                    long totalRemaining = longBuf.get(2);
                    // 已分配位置减去各线程未完成的区间
                    for (int index = 0; index < threadCount; index++) {
                        int rangeEndIndex = (index * 2) + 3 + 1;
                        int rangeStartIndex = rangeEndIndex - 1;
                        totalRemaining -= longBuf.get(rangeEndIndex) - longBuf.get(rangeStartIndex);
                    }
                    // The order differs from readRangeInfo: the flag first, then bytes written,
                    // then long 1.
                    data = new long[3];
                    data[0] = flag;
                    data[1] = totalRemaining;
                    data[2] = longBuf.get(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                JsonUtils.closeQuietly((Closeable) inputStream);
            }
        }
        return data;
    }
}
