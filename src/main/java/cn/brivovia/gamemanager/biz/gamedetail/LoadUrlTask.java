/*
 * Defers a call to the owning page's collectGame with a fixed URL until the runnable is run.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

/**
 * 以给定的url调用GameDetailPage.collectGame的任务
 * 
 *
 */
class LoadUrlTask implements Runnable {
	final GameDetailPage owner;
	final String url;

	LoadUrlTask(GameDetailPage owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		owner.collectGame(url);
	}
}
