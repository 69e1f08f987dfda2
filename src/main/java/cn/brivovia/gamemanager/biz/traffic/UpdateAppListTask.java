/*
 * Runs on the main thread with LoadAppsTask's filtered list. It installs the list with a new
 * adapter and shows the empty notice when no records remain.
 */
package cn.brivovia.gamemanager.biz.traffic;

import android.view.View;

import java.util.List;

class UpdateAppListTask implements Runnable {
    final LoadAppsTask parent;
    final List list;

    UpdateAppListTask(LoadAppsTask parent, List list) {
        this.parent = parent;
        this.list = list;
    }

    @Override
    public void run() {
        parent.page.apps = list;
        // A new adapter is built each time, so the ListView reads the replaced list.
        parent.page.adapter = new TrafficListAdapter(parent.page);
        parent.page.appList.setAdapter(parent.page.adapter);

        // 没有安装游戏
        if (parent.page.apps.size() == 0) {
            parent.page.emptyView.setVisibility(View.VISIBLE);
        } else {
            parent.page.emptyView.setVisibility(View.GONE);
        }
    }
}
