/*
 * Callbacks for a download's life cycle: start, status changes, progress and speed updates, errors
 * with a status code, retries and completion.
 */
package cn.brivovia.gamemanager.module.download;

public interface DownloadProgressListener {
	public void onStart();

	public void onStateChanged(int previousStatus, int curStatus);

	public void onProgress(long newCount, long current);

	public void onSpeedChanged(long newCount, long current, int progress);

	public void onError(long current, Throwable e, int statusCode);

	public void onComplete();

	void onRetry(long count, long current, int progress);
}
