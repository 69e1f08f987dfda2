/*
 * Base class for dispatchers that keep a list of MessageListener objects per enum constant and
 * pass Android Messages to them. A Message carries the event ordinal in what and a listener in
 * obj. dispatchMessage registers that listener, and notifyListeners hands the message to each
 * listener registered under msg.what. setEvents must run before any listener can be added. The
 * listener table is static, so all dispatcher instances share it, and a later setEvents replaces
 * it.
 */
package cn.brivovia.gamemanager.biz.base.dispatcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @category 消息分发器
 */
public abstract class MessageDispatcher {
    private static List listeners = null;
    private static List currentListeners = null;
    /**
     * The empty default makes dispatchMessage ignore everything until setEvents runs.
     */
    private Enum[] events = new Enum[0];
    protected Context context = null;
    
    /**
     * 设置要分发的消息类型
     * 
     * @param e
     */
    protected void setEvents(Enum[] e) {
        events = e;
        // One null slot per event. The list for a slot is created on the first addListener for
        // that event.
        listeners = new ArrayList(Collections.nCopies(events.length, null));
    }
    
    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        for (int i = 0; i < events.length; i++) {
            currentListeners = (List) listeners.get(i);
            currentListeners = null;
        }
        listeners = null;
        
        events = null;
        
    }

    public void dispatchMessage(Message msg) {
        // A what value beyond the event count is ignored, and a null listener in obj is skipped by
        // addListener.
        if (null != events && events.length > msg.what) {
            addListener(events[msg.what], (MessageListener) msg.obj);
        }
    }
    public Message obtainMessage(MessageListener listener, Enum e, Bundle bm) {
        Message m = Message.obtain();
        m.obj = listener;
        // The ordinal indexes the slot made by setEvents, so e must belong to the same enum set
        // that was passed there.
        m.what = e.ordinal();
        m.setData(bm);
        return m; 
    }
    
    public Message obtainMessage(MessageListener listener, Enum e) {
        return obtainMessage(listener, e, null);
    }
    
    public Message obtainMessage(Enum e) {
        return obtainMessage(null, e, null);
    }

    public synchronized void addListener(Enum e, MessageListener listener) {
        if (null != listeners && listener != null) {
            currentListeners = (List) listeners.get(e.ordinal());
            if (null == currentListeners) {
                currentListeners = new ArrayList(0);
            }
            // Duplicates are skipped, so a listener registered twice is notified once.
            if (!currentListeners.contains(listener)) {
                currentListeners.add(listener);
            }
            listeners.set(e.ordinal(), currentListeners);
        }
    }
    
    public synchronized  void removeListener(Enum e, MessageListener listener) {
        if (null == listeners || listeners.size() <= e.ordinal()) {
            return;
        }
        currentListeners = (List) listeners.get(e.ordinal());
        if (null == currentListeners) {
            return;
        }
        // The list stays in its slot even when it becomes empty.
        currentListeners.remove(listener);       
    }    
    
    public void notifyListeners(Message msg) {
        if (null == listeners) {
            return;
        }
        currentListeners = (List) listeners.get(msg.what);
        if (null == currentListeners) {
            return;
        }
        // Listeners are called on the caller's thread, in registration order.
        Iterator it = (Iterator) currentListeners.iterator();
        MessageListener listener = null;
        while (it.hasNext()) {
            listener = (MessageListener) it.next();
            if (null != listener) {
                listener.handleMessage(msg);
            }
        }  
    }
}
