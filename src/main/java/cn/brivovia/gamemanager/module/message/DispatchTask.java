/*
 * Delivers one pooled message to one listener as a Runnable, which MessagePump posts to
 * TaskExecutor once for each live listener. After the listener returns, each task lowers the
 * message's shared pendingCount, and the task that brings it to zero returns the message to the
 * pool.
 */
package cn.brivovia.gamemanager.module.message;

import cn.brivovia.gamemanager.module.logging.Logger;

class DispatchTask implements Runnable {
    final MessagePump pump;

    final MessageListener listener;

    final PooledMessage message;

    DispatchTask(MessagePump pump, MessageListener listener, PooledMessage message) {
        this.pump = pump;
        this.listener = listener;
        this.message = message;
    }

    public void run() {
        // Exceptions from the listener are caught and logged so that the countdown below still
        // runs; otherwise this message would never be recycled.
        try {
            listener.onMessage(message);
        } catch (Exception e) {
            Logger.exception(e);
        }
        // The decrement comes only after onMessage returns, because recycle resets the fields the
        // listener reads. For example, with two listeners pendingCount starts at 2: the first task
        // to finish lowers it to 1, and the second lowers it to 0 and recycles.
        if (--message.pendingCount == 0)
            message.recycle();
    }
}
