/*
 * Carries a typed payload together with its length and timestamp, optionally with a sequence
 * number and an extra string.
 */
package cn.brivovia.gamemanager.model.pojo;

/**
 * 二进制消息数据结构
 */
public class BinaryPacketInfo {

    public int type;
    
    public byte[] payload;
    
    public int length;
    
    public long timestamp;
    
    public int sequence;
    
    public String extra;
    
    public BinaryPacketInfo(int type, byte[] payload, int length, long timestamp) {
        this.type = type;
        this.payload = payload;
        this.length = length;
        this.timestamp = timestamp;
    }
    
    /**
     * Delegates to the four-argument constructor; when that one is used alone, sequence stays 0
     * and extra stays null.
     */
    public BinaryPacketInfo(int type, byte[] payload, int length, long timestamp, int sequence, String extra) {
        this(type, payload, length, timestamp);
        this.sequence = sequence;
        this.extra = extra;
    }

}
