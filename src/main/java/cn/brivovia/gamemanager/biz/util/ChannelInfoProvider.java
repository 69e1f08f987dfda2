/*
 * getChannelInfo returns null for every id it is given.
 */
package cn.brivovia.gamemanager.biz.util;

public class ChannelInfoProvider {
    
    public static ChannelInfo getChannelInfo(int id) {
        return null;
    }
}
