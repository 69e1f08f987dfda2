/*
 * Callback that receives a task's result with optional data, plus signals to show and hide
 * loading.
 */
package cn.brivovia.gamemanager.biz.account.common;

public interface AccountCallback {

	public void onResult(Object result, Object data);

	public void showLoading();

	public void hideLoading();

}
