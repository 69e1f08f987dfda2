/*
 * Holds a channel's id and name as two public strings.
 */
package cn.brivovia.gamemanager.biz.util;

/**
 * 渠道信息
 */
public class ChannelInfo {
    
    public String channelId;
    
    public String channelName;
}
