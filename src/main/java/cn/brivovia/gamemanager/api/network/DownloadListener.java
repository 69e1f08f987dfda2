/*
 * Download callbacks: byte progress, completion, and failure with a possibly null error.
 */
package cn.brivovia.gamemanager.api.network;

public  interface DownloadListener {
	 void onProgress(long currentBytes, long totalBytes);
	 void onComplete();
	 void onError(Exception error);
}
