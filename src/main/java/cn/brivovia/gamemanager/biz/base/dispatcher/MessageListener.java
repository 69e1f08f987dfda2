package cn.brivovia.gamemanager.biz.base.dispatcher;

import android.os.Message;

/**
 * @category 消息处理接口
 */
public interface MessageListener {
    /**
     * 处理消息
     * 
     * @param msg
     */
    public boolean handleMessage(Message msg);
}
