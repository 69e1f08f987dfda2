/*
 * Shows the collect-success toast through the owning page's application when it is run.
 */
package cn.brivovia.gamemanager.biz.gamedetail;

/**
 * 收藏成功后的任务
 * 
 *
 */
class CollectSuccessTask implements Runnable {
	final GameDetailPage owner;
	
	CollectSuccessTask(GameDetailPage owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.app.showAnimationsToast("收藏成功!", null, 0, 0);
	}
}
