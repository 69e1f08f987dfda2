package cn.brivovia.gamemanager.module.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * One connection of a DownloadTask. It fetches byte ranges of the file with Range requests and
 * writes them in place: first its own unfinished range recorded in the cfg file (slot pair
 * threadIndex), then further chunks handed out by the task. The first request of a start also
 * learns the total length and starts the helper connections.
 */
class DownloadRequest {
    /** The cfg file has room for three start/end pairs. */
    private static final int MAX_THREADS = 3;

    final DownloadTask task;
    final int threadIndex;
    /** Index in task.chunkFlags of the start that made this request. */
    final int startIndex;
    /** Bytes below this offset were already counted in task.downloadedBytes by the start. */
    private final long resumeMark;
    private final boolean first;

    HttpURLConnection connection;
    RandomAccessFile fileDescriptor;
    int responseCode;
    int retryCount;
    int retryDelay;
    boolean expectPartialContent;
    /** Set when ranges can't be tracked (no cfg file or unknown length): one connection to the end. */
    boolean rangeFallback;

    private long rangeStart;
    /** End of the requested range (exclusive), or -1 for "to the end of the file". */
    private long rangeEnd = -1;

    DownloadRequest(DownloadTask task, int threadIndex, int startIndex) {
        this(task, threadIndex, startIndex, task.nextOffset, true);
    }

    private DownloadRequest(DownloadTask task, int threadIndex, int startIndex, long resumeMark, boolean first) {
        this.task = task;
        this.threadIndex = threadIndex;
        this.startIndex = startIndex;
        this.resumeMark = resumeMark;
        this.first = first;
    }

    /**
     * Opens the local file and runs the request on the manager's pool.
     *
     * @param allowHelpers  whether this request may start the other connections
     * @param inPlaceResume whether the ranges recorded in the cfg file are used
     */
    void start(boolean allowHelpers, boolean inPlaceResume) throws IOException {
        fileDescriptor = new RandomAccessFile(task.filePath, "rw");
        if (task.rangeBuffer != null && task.getThreadCount() == 0) {
            task.setThreadCount(1);
        }
        task.manager.getExecutor().execute(new DownloadWorker(this, inPlaceResume, allowHelpers));
    }

    /** True once the start this request belongs to has been paused. */
    boolean isStopped() {
        return Boolean.TRUE.equals(task.chunkFlags.get(startIndex));
    }

    boolean isCancelled() {
        return task.cancelled || isStopped();
    }

    int getErrorCode() {
        return responseCode;
    }

    /**
     * Picks the next range (the unfinished recorded one, else a new chunk if allowed) and opens a
     * connection for it. False when nothing is left for this request to fetch.
     */
    boolean verifyRange(boolean allocate) throws IOException {
        if (task.rangeBuffer == null) {
            rangeFallback = true;
            rangeStart = 0;
            rangeEnd = -1;
        } else {
            long total = task.rangeBuffer.get(1);
            if (total > 0) {
                task.totalLength = total;
            }
            if (task.getRangeStart(threadIndex) < task.getRangeEnd(threadIndex)) {
                loadRecordedRange();
            } else if (task.totalLength > 0) {
                if (!allocate || !task.allocateChunk(threadIndex)) {
                    return false;
                }
                loadRecordedRange();
            } else {
                // Length not known yet: ask from the first unallocated byte to the end.
                rangeStart = task.nextOffset;
                rangeEnd = -1;
            }
        }
        openConnection();
        return true;
    }

    /** For a 200 reply: whether the whole body is what was asked for. */
    boolean isRangeHonored() {
        return rangeStart == 0 && rangeEnd < 0;
    }

    private void loadRecordedRange() {
        rangeStart = task.getRangeStart(threadIndex);
        rangeEnd = task.getRangeEnd(threadIndex);
    }

    private void openConnection() throws IOException {
        connection = (HttpURLConnection) task.currentUrl.openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Range", "bytes=" + rangeStart + "-" + (rangeEnd > 0 ? String.valueOf(rangeEnd - 1) : ""));
    }

    /** Writes a whole 200 body from offset 0. */
    void writeFullBody() throws IOException {
        rangeFallback = true;
        rangeStart = 0;
        rangeEnd = -1;
        long length = connection.getContentLength();
        if (length > 0) {
            task.totalLength = length;
        }
        readBody();
        finishRequest();
    }

    /**
     * Writes the 206 body of the current range, then, if continueWithNextChunks, fetches further
     * chunks on new connections until none are left.
     */
    void requestRange(boolean continueWithNextChunks) throws IOException {
        if (task.totalLength <= 0) {
            long total = parseTotal(connection.getHeaderField("Content-Range"));
            if (total > 0 && task.rangeBuffer != null) {
                task.totalLength = total;
                task.rangeBuffer.put(1, total);
                if (rangeEnd < 0 && task.allocateChunk(threadIndex)) {
                    loadRecordedRange();
                }
            } else {
                rangeFallback = true;
                continueWithNextChunks = false;
            }
        }
        if (first && continueWithNextChunks) {
            startHelpers();
        }
        while (true) {
            readBody();
            if (isCancelled() || !continueWithNextChunks || !task.allocateChunk(threadIndex)) {
                break;
            }
            loadRecordedRange();
            openConnection();
            responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new ResumeUnsupportedException();
            }
        }
        if (!isCancelled()) {
            finishRequest();
        }
    }

    private void finishRequest() {
        if (rangeFallback && task.totalLength <= 0) {
            task.totalLength = task.downloadedBytes;
        }
        task.finish(false);
    }

    /** Starts a request for each other slot pair, as long as there is more than one chunk to fetch. */
    private void startHelpers() throws IOException {
        int count = task.totalLength > 300 * 1024 ? MAX_THREADS : Math.max(1, task.getThreadCount());
        task.setThreadCount(Math.max(count, task.getThreadCount()));
        for (int i = 1; i < task.getThreadCount(); i++) {
            DownloadRequest helper = new DownloadRequest(task, i, startIndex, resumeMark, false);
            synchronized (task.connections) {
                task.connections.add(helper);
            }
            helper.start(false, true);
        }
    }

    /** "bytes 0-99/1000" gives 1000; -1 if there is no total. */
    private static long parseTotal(String contentRange) {
        if (contentRange != null) {
            int slash = contentRange.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(contentRange.substring(slash + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return -1;
    }

    /** Copies the body into the file at rangeStart, recording progress in the cfg file. */
    private void readBody() throws IOException {
        InputStream in = connection.getInputStream();
        byte[] buf = DownloadTask.getThreadBuffer();
        try {
            while ((rangeEnd < 0 || rangeStart < rangeEnd) && !isCancelled()) {
                int want = rangeEnd < 0 ? buf.length : (int) Math.min(buf.length, rangeEnd - rangeStart);
                int n = in.read(buf, 0, want);
                // A pause during the read: its bytes are neither stored nor reported.
                if (isCancelled()) {
                    break;
                }
                if (n == -1) {
                    if (rangeEnd < 0) {
                        break;
                    }
                    throw new IOException("connection closed at " + rangeStart + " before " + rangeEnd);
                }
                fileDescriptor.seek(rangeStart);
                fileDescriptor.write(buf, 0, n);
                long from = rangeStart;
                rangeStart += n;
                if (rangeEnd >= 0 && task.rangeBuffer != null) {
                    task.setRangeStart(threadIndex, rangeStart);
                }
                addBytes((int) Math.max(0, rangeStart - Math.max(from, resumeMark)));
                if (task.listener != null) {
                    task.listener.onProgress(task.downloadedBytes, task.totalLength);
                }
            }
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private void addBytes(int n) {
        if (n > 0) {
            DownloadSpeedUpdater updater = task.speedUpdater;
            if (updater != null) {
                updater.addBytes(n);
            } else {
                synchronized (task) {
                    task.downloadedBytes += n;
                }
            }
        }
    }
}
