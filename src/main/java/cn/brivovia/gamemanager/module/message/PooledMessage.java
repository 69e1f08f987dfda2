/*
 * Message object recycled through a static pool shared by all threads. obtain reuses a pooled
 * instance or allocates a new one; recycle resets the instance and returns it only while the pool
 * holds fewer than 15. MessagePump and DispatchTask use pendingCount so that recycle runs after
 * the last listener finishes.
 */
package cn.brivovia.gamemanager.module.message;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息池
 */
public class PooledMessage {

    public MessageType type;
    public Object obj;
    public int arg1;
    public Object obj2;

    /**
     * 尚未处理本消息的监听者数量，减到0时回收消息
     */
    public int pendingCount;

    /**
     * A lock-free queue, because obtain runs on sender threads while recycle runs on the pump and
     * executor threads.
     */
    private static ConcurrentLinkedQueue pool = new ConcurrentLinkedQueue();

    public PooledMessage(MessageType type, Object o1, int arg1, Object o2) {
        this.type = type;
        this.obj = o1;
        this.arg1 = arg1;
        this.obj2 = o2;
    }

    public void reset() {
        type = MessageType.NONE;
        obj = null;
        // reset sets arg1 to 1, matching sendMessage's default, although obtain overwrites every
        // field anyway.
        arg1 = 1;
        obj2 = null;
    }

    public void recycle() {
        if (pool.size() < 15) {
            reset();
            pool.add(this);
        }
    }

    public static PooledMessage obtain(MessageType msgType, Object obj1, int arg1, Object obj2) {
        PooledMessage msg = (PooledMessage) pool.poll();
        // obtain does not touch pendingCount; MessagePump sets it before dispatching.
        if (msg != null) {
            msg.type = msgType;
            msg.obj = obj1;
            msg.arg1 = arg1;
            msg.obj2 = obj2;
        } else {
            msg = new PooledMessage(msgType, obj1, arg1, obj2);
        }
        return msg;
    }

}
