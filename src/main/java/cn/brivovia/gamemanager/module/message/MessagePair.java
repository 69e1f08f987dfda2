/*
 * Mutable holder pairing two untyped values in public fields; the no-argument constructor leaves
 * both fields null.
 */
package cn.brivovia.gamemanager.module.message;

public class MessagePair {
    public Object first;
    public Object second;

    public MessagePair(Object o1, Object o2) {
        this.first = o1;
        this.second = o2;
    }

    public MessagePair() {
    }

    @Override
    public String toString() {
        return "MessageData2 [o1=" + first + ", o2=" + second + "]";
    }
}
