/*
 * Keeps at most one search running and exposes its latest status string for the page to poll.
 * startSearch cancels any previous SearchTask and starts a new one. getSearchResult reads the
 * result field of the current task, and both methods hold the same lock.
 */
package cn.brivovia.gamemanager.api.bridge;

import cn.brivovia.gamemanager.module.logging.Logger;

/**
 * 
 *游戏搜索
 *
 */
public class SearchBridge {

	private static final Object lock = new Object();
	/**
	 * Remains the most recent task after it finishes, so its result stays readable until the next
	 * search replaces it.
	 */
	private static SearchTask currentTask;

	/**
	 * 搜索游戏，取消上一次未完成的搜索
	 *
	 * @param url
	 *            搜索请求地址
	 * @param netParam
	 *            含有 "data" 和 "page" 的JSON字符串
	 */
	public static void startSearch(String url, String netParam) {
		synchronized (lock) {
			Logger.debug("JSInterface search netParam " + netParam);
			Logger.debug("JSInterface search url " + url);

			if (currentTask != null) {
				// The old task is cancelled with interruption allowed, and its result is no longer
				// reachable once currentTask is replaced.
				currentTask.cancel(true);
			}
			currentTask = new SearchTask(url, netParam);
			currentTask.execute();
		}
	}

	/**
	 * 返回搜索的游戏结果
	 * 
	 * @return 搜索结果的JSON字符串，未搜索过时为 {"status":0}
	 */
	public static String getSearchResult() {
		synchronized (lock) {
			String result;
			if (currentTask != null) {
				Logger.debug("JSInterface getSearchResult "
						+ currentTask.result);
				result = currentTask.result;
			} else {
				Logger.debug("JSInterface getSearchResult {\"status\":0}");
				// Status codes seen by the page: 0 means no search was ever started, 1 means
				// pending, 2 means done with a result, and -1 means failed.
				result = "{\"status\":0}";
			}
			return result;
		}
	}
}
