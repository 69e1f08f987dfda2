/*
 * Callbacks for following an operation: start, progress as a double percent, completion and
 * cancellation.
 */
package cn.brivovia.gamemanager.biz.sync;

/**
 * 进度跟踪
 * 
 */
public interface ProgressListener {
	void onStart();

	void onProgress(double percent);

	void onComplete();

	void onCancel();
}
