/*
 * Orders PooledMessages in MessagePump's queue by ascending arg1, so a smaller arg1 is taken
 * sooner.
 */
package cn.brivovia.gamemanager.module.message;

import java.util.Comparator;

class PriorityComparator implements Comparator {

    final MessagePump pump;

    PriorityComparator(MessagePump pump) {
        this.pump = pump;
    }

    public int compare(Object arg0, Object arg1) {
        return comparePriority((PooledMessage) arg0, (PooledMessage) arg1);
    }

    public int comparePriority(PooledMessage pm1, PooledMessage pm2) {
        if (pm1.arg1 < pm2.arg1) {
            return -1;
        } else if (pm1.arg1 > pm2.arg1) {
            return 1;
        } else {
            // Ties return 1 instead of 0, so two messages with equal arg1 (for example, two
            // sendMessage calls, both 1) are not guaranteed to come out in the order they were
            // sent.
            return 1;
        }

    }
}
