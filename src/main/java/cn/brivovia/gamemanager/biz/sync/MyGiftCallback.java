/*
 * Callback with a single no-argument signal that my-gift data changed.
 */
package cn.brivovia.gamemanager.biz.sync;

/**
 * 我的礼包（数据被操作）
 * 
 *
 */
public interface MyGiftCallback {
	void notifyMyGiftChanged();
}
