/*
 * Shows the list of tracked games with their last play time and traffic. Each onShow starts a
 * LoadAppsTask, whose UpdateAppListTask later fills apps, adapter and the ListView on the main
 * thread. These fields stay null until the first load finishes. The argument to onShow chooses how
 * the header back button leaves the page.
 */
package cn.brivovia.gamemanager.biz.traffic;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.base.webview.BaseWebPage;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.NetworkMonitorDao;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;

import java.util.List;

/**
 * 流量监控页面
 */
public class TrafficMonitorPage extends BaseWebPage implements View.OnClickListener, MessageListener {

    View emptyView;
    ListView appList;
    TrafficListAdapter adapter;

    List apps;

    /**
     * When true, the header back button rebounds the sliding menu; when false, it pops this page.
     */
    private boolean slidingMenuMode = true;

    NetworkMonitorDao recordService = (NetworkMonitorDao) ServiceLocator.get(NetworkMonitorDao.class);

    public TrafficMonitorPage(Context context) {
        super(context, R.layout.more_network_monitor_game_page);

        initHeaderBar();
        initViews();
    }

    @Override
    public void onShow(Object arg) {
        super.onShow(arg);

        // Loading runs on every show, so records saved since the last visit appear.
        loadApps();

        if (null != arg) {
            // A null argument keeps the previous mode.
            slidingMenuMode = (Boolean) arg;
        }
    }

    private void initHeaderBar() {
        TextView tvTitle = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        tvTitle.setOnClickListener(this);
        tvTitle.setText("流量监控");
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
    }

    private void initViews() {
        emptyView = findViewById2(R.id.tvEmptyListNotice);
        appList = (ListView) findViewById2(R.id.lvAppList);
    }

    private void loadApps() {
        TaskExecutor.execute(new LoadAppsTask(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                if (slidingMenuMode) {
                    eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
                } else {
                    eventBus.sendMessageArg1(MessageType.POP_PAGE, null, 3);
                }
                break;
            case R.id.tvHeaderBarTitle:
                // Tapping the title scrolls the list back to the top.
                resetScroll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(PooledMessage message) {
    }

    @Override
    public boolean onBackPressed() {
        // The hardware back key always rebounds the sliding menu, whatever slidingMenuMode says.
        eventBus.sendMessageArg1(MessageType.SLIDING_MENU_REBOUND, null, 3);
        return false;
    }

    @Override
    public void resetScroll() {
        super.resetScroll();
        appList.setSelection(0);
    }
}
