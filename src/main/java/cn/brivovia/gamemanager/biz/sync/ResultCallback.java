/*
 * Single-method callback that hands back one untyped result object.
 */
package cn.brivovia.gamemanager.biz.sync;

/**
 * 带返回值的回调
 * 
 */
public interface ResultCallback {
	void onResult(Object result);
}
