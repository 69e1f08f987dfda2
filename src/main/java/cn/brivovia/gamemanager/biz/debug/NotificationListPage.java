/*
 * Each time the page is shown it reloads every push message from NotificationDao and lists one
 * three-line entry per message: id, type, display state and title, then content, then target
 * location.
 */
package cn.brivovia.gamemanager.biz.debug;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.model.db.NotificationDao;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.pojo.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug page listing the stored push messages.
 */
public class NotificationListPage extends BaseWebPage {

    private final ArrayAdapter<String> adapter;

    public NotificationListPage(Context context) {
        super(context, new ListView(context));
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) getRootView()).setAdapter(adapter);
    }

    @Override
    public void onShow(Object data) {
        super.onShow(data);
        // Clearing first keeps repeated shows from appending the same messages again.
        adapter.clear();
        List messages = ServiceLocator.getService(NotificationDao.class).queryAllNotifications();
        for (Object item : messages) {
            // The query returns a raw List, so each element is cast; an element of another type
            // would throw ClassCastException here.
            PushMessage m = (PushMessage) item;
            adapter.add(m.msgId + " [" + m.type + "/" + m.displayState + "] " + m.title + "\n" + m.content
                    + "\n" + m.targetLocation);
        }
    }
}
