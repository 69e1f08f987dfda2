/*
 * Background thread that estimates a task's transfer rate every three seconds and reports it to
 * the task's listener. Download threads call addBytes, which adds to the current sample slot and
 * to task.downloadedBytes under this object's lock. run rotates the three slots under the same
 * lock once they are full. DownloadTask stops it with stopSampling plus interrupt, and update
 * discards the samples.
 */
package cn.brivovia.gamemanager.module.download;

import android.os.SystemClock;

import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 下载速度更新器，如同在后台运行的一个更新线程，会一直计算下载速度的值。
 */
class DownloadSpeedUpdater extends Thread {
    final DownloadTask task;
    // 线程是运行状态
    private boolean running = true;
    // 是否暂停采样
    private boolean paused = false;
    // 每三秒采样一次，byteSamples 存放最近三次采样的字节数
    private long[] byteSamples = new long[3];

    // 当前采样槽位，最大为2
    private int currentSlot;

    /**
     * @param downloadTask 所属下载任务
     */
    public DownloadSpeedUpdater(DownloadTask downloadTask) {
        super();
        task = downloadTask;
        setName(getClass().getSimpleName());
    }

    /**
     * 暂停采样
     */
    void pauseSampling() {
        paused = true;
    }

    /**
     * 恢复采样
     */
    void resumeSampling() {
        paused = false;
    }

    /**
     * 停止采样
     */
    void stopSampling() {
        running = false;
    }

    @Override
    public void run() {
        // 设置最低优先级
        Thread.currentThread().setPriority(MIN_PRIORITY);
        // 采样开始时间
        long time = System.currentTimeMillis();
        while (running) {
            try {
                Logger.debug("DownloadProgressAndSpeedUpdater running");
                SystemClock.sleep(3000);
                // Nothing is reported while paused or before the first byte arrives. The start
                // time is not reset, so the first rate after a wait averages over the whole time
                // since run began.
                if (paused || task.downloadedBytes <= 0) {
                    continue;
                }

                int kbps;
                if (currentSlot == 2) {
                    synchronized (this) {
                        //采样点被装满，开始进行下一次采样，丢失第一个采样点
                        long sumBytes = 0;
                        for (int i = 0; i < 2; i++) {
                            sumBytes += byteSamples[i];
                            // Slots 1 and 2 move down after being summed, so the oldest period is
                            // dropped and slot 2 starts empty for the next one.
                            byteSamples[i] = byteSamples[i + 1];
                        }
                        sumBytes += byteSamples[2];
                        byteSamples[2] = 0;
                        // With a full window the rate is bytes per second over 9000 ms. For
                        // example, 90000 bytes give 10000.
                        kbps = (int) (sumBytes * 1000 / (3000 * 3));
                    }
                } else {
                    long sumBytes = 0;
                    for (int i = 0; i <= currentSlot; i++) {
                        sumBytes += byteSamples[i];
                    }
                    // Before the window fills, the rate divides by the real elapsed milliseconds,
                    // and the slot index follows elapsed time. For example, 4500 ms gives slot 1,
                    // and anything over 9000 ms sticks at slot 2.
                    long weight = System.currentTimeMillis() - time;
                    kbps = (int) ((sumBytes * 1000) / weight);
                    if (weight > 3000 * 3) {
                        currentSlot = 2;
                    } else {
                        currentSlot = (int) (weight / 3000);
                    }
                }
                try {
                    if (task.started) {
                        // The rate is reported only while the task is started. Listener exceptions
                        // are logged, so the loop keeps sampling.
                        task.listener.onSpeedChanged(task.downloadedBytes, task.totalLength, kbps);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Drops the samples taken so far, so the rate shown after a retry counts only new bytes.
     */
    synchronized void update() {
        byteSamples = new long[3];
        currentSlot = 0;
    }

    /**
     * 更新下载字节数
     *
     * @param num number of byte to add.
     */
    synchronized void addBytes(int num) {
        // currentSlot only takes values from 0 to 2, so the index stays inside the array.
        byteSamples[currentSlot] += num;
        task.downloadedBytes += num;
    }
}
