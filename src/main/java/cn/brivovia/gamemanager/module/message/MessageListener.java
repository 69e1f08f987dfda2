/*
 * Callback that MessagePump runs through a DispatchTask on TaskExecutor; the pump holds it only
 * through a weak reference, so the registering code must keep it reachable.
 */
package cn.brivovia.gamemanager.module.message;

public interface MessageListener {

    /**
     * 执行方法会在MessagePump分发任务的线程中执行
     *
     * @param message 传递过来的消息
     */
    public void onMessage(PooledMessage message);

}
