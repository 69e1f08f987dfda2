/*
 * Runs a dedicated low-priority thread that takes PooledMessages from a priority queue ordered by
 * arg1 and fans each one out to the listeners registered for its MessageType. Senders on any
 * thread enqueue through the send methods, which draw from PooledMessage's pool. For each message,
 * the loop sets pendingCount to the listener count and posts one DispatchTask per live listener to
 * TaskExecutor, so listeners run off the pump thread. Listeners are held as weak references in
 * per-type lists indexed by ordinal, and this object's monitor guards those lists between
 * registration and dispatch. The thread starts in the constructor and exits on
 * DESTROY_MESSAGE_PUMP.
 */
package cn.brivovia.gamemanager.module.message;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 消息管理
 * 优先级消息队列
 */
public class MessagePump extends Thread {

    /**
     * Holds PooledMessages ordered by PriorityComparator, so the message with the smallest arg1 is
     * taken first. The queue is unbounded, so put never blocks a sender.
     */
    private PriorityBlockingQueue queue;

    /**
     * Has one slot per MessageType ordinal. A slot is null until the first addListener for that
     * type; after that it is a list of WeakReferences to listeners.
     */
    private List listeners;

    public MessagePump() {

        setName(getClass().getSimpleName());
        // Capacity 10 is only the initial size; the queue grows as needed.
        queue = new PriorityBlockingQueue(10, new PriorityComparator(this));

        // The nCopies list is immutable, so it is copied into an ArrayList; the null entries let
        // set(ordinal, ...) work without an index error.
        listeners = new ArrayList(Collections.nCopies(MessageType.values().length, null));

        // The thread starts only after queue and listeners are assigned, because loop reads both
        // as soon as it runs.
        start();
    }

    public void run() {
        // The whole pump thread runs at minimum priority. Listener code runs on TaskExecutor, not
        // here.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        loop();
        // Reached only after loop returns on a DESTROY_MESSAGE_PUMP message.
        Logger.debug("destroyed MessagePump");
    }

    /**
     * Synchronized on the same monitor as the dispatch block in loop, so a list is never changed
     * while it is being walked.
     */
    public synchronized void addListener(MessageType type, MessageListener listener) {
        List list = (List) listeners.get(type.ordinal());
        if (list == null) {
            list = new ArrayList(1);
            listeners.set(type.ordinal(), list);
        }
        // Duplicates are detected by identity, so registering the same listener twice for a type
        // is a no-op.
        if (indexOfListener(listener, list) == -1)
            list.add(new WeakReference(listener));
    }

    /**
     * Compares each referent by identity, so a cleared reference (null) never matches a non-null
     * listener. Any exception is reported as -1, the same as not found.
     */
    private int indexOfListener(MessageListener listener, List list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (((WeakReference) list.get(i)).get() == listener)
                    return i;
            }
            return -1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 删除指定监听
     *
     * @param type     消息类型
     * @param listener 监听方
     */
    public synchronized void removeListener(MessageType type, MessageListener listener) {
        List list = (List) listeners.get(type.ordinal());
        if (list != null) {
            int index = indexOfListener(listener, list);
            // Removes at most one entry; add rejects duplicates, so there is only one to remove.
            if (index != -1)
                list.remove(index);
        }
    }

    /**
     * 删除全部监听器
     *
     * @param listener 监听方
     */
    public synchronized void removeAllListeners(MessageListener listener) {
        // The nested removeListener calls re-enter the monitor this method already holds.
        MessageType[] types = MessageType.values();
        for (int i = 0; i < types.length; ++i) {
            removeListener(types[i], listener);
        }
    }

    public void sendMessage(MessageType type, Object obj) {
        // arg1 is fixed at 1; it is both the payload value and the queue priority.
        this.queue.put(PooledMessage.obtain(type, obj, 1, null));
    }

    public void sendMessageArg1(MessageType type, Object obj, int arg1) {
        // arg1 also sets the priority: a message sent with 0 is taken before an earlier queued
        // message sent with 1.
        this.queue.put(PooledMessage.obtain(type, obj, arg1, null));
    }

    public void sendMessageArgs(MessageType type, Object obj, int arg1, Object obj2) {
        this.queue.put(PooledMessage.obtain(type, obj, arg1, obj2));
    }

    private void loop() {
        PooledMessage msg;
        WeakReference wp;
        MessageListener listener;
        while (true) {
            try {
                // Blocks until a message is available.
                msg = (PooledMessage) this.queue.take();
                // 消息监听服务执行销毁的消息.
                if (msg.type == MessageType.DESTROY_MESSAGE_PUMP) {
                    // The loop returns without recycling this message or draining the queue, and
                    // no listener is called for this type.
                    return;
                }

                synchronized (this) {
                    List list = (List) listeners.get(msg.type.ordinal());
                    // When no one is listening, the message goes straight back to the pool.
                    if (list == null || list.size() <= 0) {
                        msg.recycle();
                        continue;
                    }
                    // Set before any task is posted, so each DispatchTask counts down from the
                    // full number of list entries.
                    msg.pendingCount = list.size();
                    // 分发消息
                    for (int i = 0; i < list.size(); ++i) {
                        wp = (WeakReference) list.get(i);
                        listener = (MessageListener) wp.get();
                        if (listener == null) {
                            // Drops a reference whose listener has been collected, and steps i
                            // back to revisit the entry that shifted into this index. It also
                            // lowers the count, because no task will be posted for this entry. For
                            // example, with three entries and the middle one cleared, the count
                            // goes 3 → 2 and two tasks are posted.
                            list.remove(i);
                            --i;
                            if (--msg.pendingCount == 0)
                                msg.recycle();
                        } else {
                            AccountLog.debug("dispatchMessages: " + listener.getClass().getSimpleName() + " " + msg.type.name());
                            TaskExecutor.post(new DispatchTask(this, listener, msg));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is printed, and the loop moves on to the next message.
                e.printStackTrace();
            }
        }
    }

}
