/*
 * Abstraction the accept loop uses to run each ConnectionHandler.
 */
package cn.brivovia.gamemanager.biz.quickdown;

public interface RequestExecutor {
	void execute(Runnable runnable);
}
