/*
 * Drives one download through starting, resuming, pausing, finishing and error reporting, and
 * keeps its progress in a memory-mapped .cfg file. start runs under lock. On resume it maps the
 * cfg and recomputes the next unallocated offset, then launches a DownloadRequest under a fresh
 * chunk index and may start a DownloadSpeedUpdater. allocateChunk claims ranges of up to 300 KiB
 * and records each thread's start and end. pause marks the current chunk flag stopped, closes
 * resources and disconnects on TaskExecutor. In the cfg, bytes 0-1 hold elapsed seconds, byte 7
 * the thread count, long 2 the allocated position, and each thread's start/end pair sits from long
 * 3 on.
 */
package cn.brivovia.gamemanager.module.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

public class DownloadTask {
    // 下载处理器
    DownloadManager manager;
    // 实际下载地址
    URL currentUrl;
    // 原始下载地址
    URL originalUrl;
    // 文件路径
    String filePath;
    // 下载监听器
    DownloadProgressListener listener;

    // 下载速度更新器
    DownloadSpeedUpdater speedUpdater;

    // 文件总长度
    long totalLength = -1;
    // 下载连接列表
    List connections = new ArrayList(0);
    // 每次启动对应的停止标志，true：表示已停止
    List chunkFlags = new ArrayList(1);
    /**
     * Each start appends a FALSE flag at the next index and pause sets that slot to TRUE, so every
     * run keeps its own stop flag in chunkFlags.
     */
    private volatile int chunkIndex = -1;
    // 下连接位置
    long nextOffset;
    // 已下载的文件长度
    long downloadedBytes;

    private final Object lock = new Object();
    private boolean finished;
    boolean started;
    boolean cancelled = false;
    /**
     * startAsync sets starting before queuing. A pause in that window sets restartPending, so the
     * queued start returns without running.
     */
    private boolean starting = false, restartPending = false;
    private File cfgFile;
    private FileChannel cfgChannel;
    // 0: 头部；2: 已分配位置；从 3 开始每个线程占两个 long（起始、结束）
    LongBuffer rangeBuffer;
    // 0、1、7 用来存放时间和线程数
    private ByteBuffer headerBuffer;
    private long startTime;

    // 线程本地缓存空间
    private static ThreadLocal threadBuffer = new ThreadLocal();

    /***
     * 创建一个新的下载任务
     */
    public DownloadTask(DownloadManager mgr, URL u, String localPath, DownloadProgressListener lis) {
        manager = mgr;
        currentUrl = u;
        originalUrl = u;
        filePath = localPath;
        listener = lis;
    }

    /**
     * @return 任务监听器，可用来设置监听状态。
     */
    public DownloadProgressListener getListener() {
        return listener;
    }

    /***
     * 下载任务启动
     *
     * @param inPlaceResume    是否从配置文件恢复已有的下载进度
     * @param disableMultiConn 是否创建下载速度更新线程
     */
    public void start(boolean inPlaceResume, boolean disableMultiConn) {
        DownloadRequest request = null;
        synchronized (lock) {
            // A pause arrived between startAsync and this call, so this start is dropped and the
            // flag is cleared.
            if (restartPending) {
                restartPending = false;
                return;
            }
            try {
                if (listener != null) {
                    listener.onStart();
                }
                if (inPlaceResume) {
                    mapCfgFile();
                    restoreProgress();
                }
                // downloadedBytes begins at nextOffset, so after a resume everything below the
                // highest recorded range end counts as already downloaded.
                downloadedBytes = nextOffset;
                chunkFlags.add(++chunkIndex, Boolean.FALSE);
                request = new DownloadRequest(this, 0, chunkIndex);
                connections.add(request);
                request.start(true, inPlaceResume);
                startTime = System.currentTimeMillis();
                // 需要时创建下载速度更新线程
                if (disableMultiConn) {
                    speedUpdater = new DownloadSpeedUpdater(this);
                    if (listener != null) {
                        speedUpdater.start();
                    }
                }
                starting = false;
                started = true;
            } catch (Exception e) {
                Logger.exception(e);
                // If the failure came before the request was built, request is null and
                // handleError reports error code 0 without calling cancel.
                starting = false;
                JsonUtils.closeQuietly(cfgChannel);
                handleError(request, e);
            }
        }
    }

    /**
     * 映射配置文件，读取记录
     */
    private void mapCfgFile() throws IOException {
        cfgFile = new File(filePath + ".cfg");
        cfgChannel = new RandomAccessFile(cfgFile, "rw").getChannel();
        // Maps 72 bytes, which is 9 longs: long 0, long 1, the allocated position and three
        // start/end pairs. Thread indexes 0 to 2 are the only ones that fit.
        rangeBuffer = cfgChannel.map(FileChannel.MapMode.READ_WRITE, 0, 72).asLongBuffer();
        // A second view over the same first 8 bytes, for byte access to elapsed seconds and thread
        // count.
        headerBuffer = cfgChannel.map(FileChannel.MapMode.READ_WRITE, 0, 8);
    }

    /**
     * 恢复下载进度
     */
    private void restoreProgress() {
        long tmp = 0;
        long savedOffset = rangeBuffer.get(2);
        // 之前下载过，重新计算位置
        if (savedOffset > 0) {
            // tmp becomes the largest saved range end. For example, ends 300, 900 and 600 give
            // 900, which replaces long 2 if it differs. With nothing saved, nextOffset becomes 0.
            int threadCount = headerBuffer.get(7) & 0xFF;
            for (int i = 0; i < threadCount; i++) {
                long e = getRangeEnd(i);
                tmp = (tmp < e) ? e : tmp;
            }
            if (tmp != savedOffset) {
                rangeBuffer.put(2, tmp);
            }
        }
        nextOffset = tmp;
    }

    /**
     * 下载结束
     */
    synchronized void finish(boolean forceStop) {
        // && binds tighter than ||, so the finished check applies only to the non-forced case.
        // Either way, a zero total or zero downloaded count blocks finishing.
        if ((forceStop || !finished && downloadedBytes == totalLength) &&
                totalLength != 0 && downloadedBytes != 0) {
            pause();
            finished = true;
            started = false;
            if (listener != null) {
                try {
                    accumulateTime();
                    listener.onSpeedChanged(downloadedBytes, totalLength, 0);
                    // Reports a final speed of 0, then passes the stored elapsed seconds to
                    // onRetry.
                    listener.onRetry(downloadedBytes, totalLength, readCount());
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        }
    }

    /**
     * 暂停下载并通知监听器
     */
    public void cancel() {
        pause();
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * 暂停下载
     */
    private void pause() {
        synchronized (lock) {
            if (starting) {
                restartPending = true;
            } else if (started) {
                started = false;
                // Elapsed seconds are written before releaseResources closes the cfg channel and
                // clears the buffers.
                accumulateTime();
                releaseResources();
                chunkFlags.set(chunkIndex, Boolean.TRUE);
                cancelled = true;
                // Disconnecting happens on TaskExecutor, not on this thread.
                TaskExecutor.execute(new CancelConnectionsTask(this));
                JsonUtils.closeQuietly(cfgChannel);
            }
        }
    }

    /**
     * 累计已下载时间
     */
    private void accumulateTime() {
        if (startTime > 0) {
            // Whole seconds since start are added to the stored count, so runs shorter than 1 s
            // add nothing. Resetting startTime to 0 keeps pause and finish from counting the same
            // run twice.
            int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
            if (time > 0) {
                writeCount(time + readCount());
            }
            startTime = 0;
        }
    }

    /**
     * 释放下载相关的资源
     */
    private void releaseResources() {
        // 停止下载速度更新器
        if (speedUpdater != null) {
            speedUpdater.stopSampling();
            speedUpdater.interrupt();
            speedUpdater = null;
        }
        // 关闭 FileChannel
        if (cfgChannel != null) {
            try {
                cfgChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 清空 Buffer
        if (rangeBuffer != null) {
            ((Buffer) rangeBuffer).clear();
        }
        if (headerBuffer != null) {
            ((Buffer) headerBuffer).clear();
        }
        // 清空正在下载的连接
        connections.clear();
    }

    /**
     * 异步下载
     */
    public void startAsync(boolean inPlaceResume) {
        synchronized (lock) {
            if (!started) {
                cancelled = false;
                starting = true;
                connections.clear();
                currentUrl = originalUrl;
                // If the task is not started, the URL is reset to the original and old connections
                // are dropped before queuing. Otherwise nothing happens.
                DownloadTask.this.manager.getExecutor().execute(new DownloadAsyncStartTask(DownloadTask.this, inPlaceResume));
            }
        }
    }

    /**
     * 下载出错的回调处理
     *
     * @param request DownloadRequest 实例
     * @param t       抛出的异常
     */
    void handleError(DownloadRequest request, Throwable t) {
        // A request that is already stopped reports nothing. A live request cancels the task
        // first, and no error is sent once the task has finished.
        if (request == null || !request.isStopped()) {
            if (request != null) {
                cancel();
            }
            if (listener != null && !finished) {
                if (request != null) {
                    listener.onError(downloadedBytes, t, request.getErrorCode());
                } else {
                    listener.onError(downloadedBytes, t, 0);
                }
            }
        }
    }


    /* The following methods will manipulate mapped buffers for tasks with an associated cfg file. */

    /**
     * @return 得到专属当前线程的缓存空间
     */
    static byte[] getThreadBuffer() {
        // Each thread gets a 32 KiB buffer on first use and reuses it on later calls.
        byte[] b = (byte[]) threadBuffer.get();
        if (b == null) {
            b = new byte[32 * 1024];
            threadBuffer.set(b);
        }
        return b;
    }

    /**
     * 为某个线程分配一块数据空间
     *
     * @param chunkIdx 线程索引
     * @return 线程是否分配成功
     */
    synchronized boolean allocateChunk(int chunkIdx) {
        // Claims the next range, up to 307200 bytes, and advances long 2. For example, a total of
        // 1,000,000 with nextOffset 921,600 gives a final 78,400-byte chunk. Returns false once
        // everything is allocated.
        if (nextOffset < totalLength) {
            long remainingChunk = totalLength - nextOffset;
            long MAX_CHUNK = 300 * 1024;
            int chunkLength = (int) (remainingChunk < MAX_CHUNK ? remainingChunk : MAX_CHUNK);
            // This local shadows the field; it is the long slot of this thread's start, 2*idx+3.
            int chunkIndex = (chunkIdx * 2) + 3;
            rangeBuffer.put(chunkIndex, nextOffset);
            rangeBuffer.put(chunkIndex + 1, nextOffset + chunkLength);
            nextOffset += chunkLength;
            rangeBuffer.put(2, nextOffset);
            return true;
        }
        return false;
    }

    /**
     * 记录已下载耗时（秒）
     */
    private void writeCount(int count) {
        // Stored as two bytes, so counts above 65535 lose their high bits.
        headerBuffer.put(0, (byte) (count >> 8));
        headerBuffer.put(1, (byte) (count));
    }

    /**
     * 读取已下载耗时（秒）
     */
    private int readCount() {
        // The masks undo sign extension, so bytes 0x01 and 0xF4 read back as 500.
        return ((headerBuffer.get(0) << 8) & 0xFF00) | (headerBuffer.get(1) & 0xFF);
    }

    /**
     * 记录线程数量
     */
    final void setThreadCount(int n) {
        headerBuffer.put(7, (byte) n);
    }

    /**
     * @return 线程数量
     */
    public int getThreadCount() {
        return headerBuffer.get(7) & 0xFF;
    }

    /**
     * 记录文件下载起始点
     */
    void setRangeStart(int chunkIndex, long e) {
        rangeBuffer.put(chunkIndex * 2 + 3, e);
    }

    /**
     * 记录文件下载结束点
     */
    final void setRangeEnd(int chunkIndex, long e) {
        rangeBuffer.put(chunkIndex * 2 + 3 + 1, e);
    }

    final long getRangeStart(int chunkIndex) {
        return rangeBuffer.get(chunkIndex * 2 + 3);
    }

    final long getRangeEnd(int chunkIndex) {
        return rangeBuffer.get(chunkIndex * 2 + 3 + 1);
    }
}
