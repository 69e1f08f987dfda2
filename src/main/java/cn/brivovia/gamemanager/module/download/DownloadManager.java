/*
 * Creates download tasks and owns a cached thread pool, built on first use, that can start them.
 * The constructor sets JVM-wide HTTP system properties and turns off redirect following for every
 * HttpURLConnection, so these settings reach all connections in the process, not only downloads.
 * Each task is started either on the caller's thread or queued on the pool. shutdown drops the
 * pool, so the next getExecutor call builds a fresh one.
 */
package cn.brivovia.gamemanager.module.download;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器，用来管理每个下载任务（DownloadTask）的状态
 */
public class DownloadManager {
    /**
     * 异步执行下载任务
     */
    private ExecutorService executor;

    public DownloadManager(String userAgent, int maxConn) {
        applyHttpSettings(userAgent, maxConn);
    }

    /**
     * 配置 HTTP 请求参数
     */
    private void applyHttpSettings(String userAgent, int maxConn) {
        // System properties are process-wide and read by the platform HTTP stack, so every
        // HttpURLConnection shares this keep-alive setting, the maxConn pool cap and the user
        // agent.
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", String.valueOf(maxConn));
        System.setProperty("http.agent", userAgent);
        // setFollowRedirects is static, so redirect following is off for every HttpURLConnection
        // created afterwards, in any code.
        HttpURLConnection.setFollowRedirects(false);
    }

    /**
     * 创建下载任务
     *
     * @param url              下载地址
     * @param localPath        本地保存路径
     * @param listener         下载监听器
     * @param synchronize      是否同步执行
     * @param inPlaceResume    是否继续上次的下载
     * @param disableMultiConn 是否创建下载速度更新线程
     */
    public DownloadTask createTask(String url, String localPath, DownloadProgressListener listener,
                                   boolean synchronize, boolean inPlaceResume, boolean disableMultiConn) {
        return newTask(url, localPath, listener, synchronize, inPlaceResume, disableMultiConn);
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
            // Clearing the field makes a later getExecutor call create a new pool instead of
            // handing work to one that was shut down and would reject it.
            executor = null;
        }
    }

    /**
     * 创建新的任务
     */
    private DownloadTask newTask(String url, String localPath, DownloadProgressListener listener,
                                 boolean synchronize, boolean inPlaceResume, boolean disableMultiConn) {
        URL downloadUrl = null;

        // A malformed URL is only logged. The method then returns null without starting anything,
        // so callers must expect a null task.
        try {
            downloadUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        DownloadTask task = null;

        if (downloadUrl != null) {
            task = new DownloadTask(this, downloadUrl, localPath, listener);
            // With synchronize true, start runs on this thread and blocks until it returns.
            // Otherwise DownloadStartTask runs the same call on the pool.
            if (synchronize) {
                task.start(inPlaceResume, disableMultiConn);
            } else {
                getExecutor().execute(new DownloadStartTask(this, task, inPlaceResume, disableMultiConn));
            }
        }

        return task;
    }
}
