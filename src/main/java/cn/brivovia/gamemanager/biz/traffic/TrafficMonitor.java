/*
 * Measures the network traffic each tracked app uses while it is in the foreground.
 * PackageChangeListener calls finishTracking for the app being left, then startTracking for the
 * new one. In between, updateTraffic samples the app's UID counters in KB and adds each positive
 * delta to the current TrafficRecord, under the network type then in force. Network-change
 * messages trigger an extra sample before networkState switches, which splits traffic by network.
 * On finish the record is saved, sent through BackProcMessenger, passed to
 * BusinessUtil.updatePlayGameSort, and may be announced by a delayed TrafficNotifyTask.
 */
package cn.brivovia.gamemanager.biz.traffic;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.timer.Tracker;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.InstalledPackageUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.NetworkMonitorDao;
import cn.brivovia.gamemanager.model.pojo.TrafficRecord;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageListener;
import cn.brivovia.gamemanager.module.message.MessageType;
import cn.brivovia.gamemanager.module.message.PooledMessage;
import cn.brivovia.gamemanager.system.service.PushScheduler;

import java.util.Calendar;

/**
 * 流量监控类
 */
public class TrafficMonitor implements MessageListener {

    /**
     * 前台应用切换监听
     */
    private Tracker watcher;

    /**
     * 流量统计
     */
    private TrafficStatsReader trafficReader = new TrafficStatsReader();

    /**
     * 当前网络状态
     */
    private NetworkState networkState;
    /**
     * 起始流量计数
     */
    private long startCount;
    /**
     * 结束流量计数
     */
    private long endCount;
    /**
     * 应用的UID
     */
    private int uid;

    /**
     * These hold the network state when tracking began and when it stopped; together with
     * hadConnection they decide whether a finished session gets a toast.
     */
    private NetworkState initialNetworkState = null;
    private NetworkState stateAtStop = null;

    private boolean hadConnection = false;

    /**
     * 当前的流量监控记录
     */
    private TrafficRecord currentRecord;

    BrivoViaClientApplication app = BrivoViaClientApplication.instance();

    /**
     * Registers for network-state messages so that onMessage can split traffic by network.
     */
    public TrafficMonitor() {
        app.getMessagePump().addListener(MessageType.NETWORK_STATE_CHANGED, this);
    }

    /**
     * 开始检测手机前台运行的包名
     */
    public void startWatching() {
        // The tracker is built once and given the system package list; later calls stop and
        // reschedule the same instance.
        if (watcher == null) {
            watcher = new PackageChangeListener(this);
            watcher.setItems(InstalledPackageUtil.getSystemPackages());
        }
        watcher.stop();
        PushScheduler.schedule(watcher);
    }

    final void startTracking(String pkgName) {
        if (app.getUpgradeAppManager().isUpgradeCandidate(pkgName)) {
            // Counters are zeroed so that the first updateTraffic call only takes the baseline,
            // leaving traffic used before the switch uncharged.
            startCount = 0;
            endCount = 0;
            uid = -1;

            initialNetworkState = networkState = NetworkStateHelper.getCurrentState();
            stateAtStop = null;
            hadConnection = false;
            currentRecord = new TrafficRecord(pkgName);
            updateTraffic(pkgName);
        }
    }

    void finishTracking(String prePackageName, String noticeText) {

        if (!app.getUpgradeAppManager().isUpgradeCandidate(prePackageName) || currentRecord == null) {
            return;
        }

        // The stop state and a last sample are taken before endTime is set, so traffic up to the
        // switch is included.
        stateAtStop = NetworkStateHelper.getCurrentState();
        updateTraffic(prePackageName);
        currentRecord.endTime = System.currentTimeMillis();
        Logger.debug("writeTrafficData PackageName: " + prePackageName + " WIFI: " + currentRecord.wifi + " 2G/3G: " + currentRecord.gprs);
        Logger.debug("writeTrafficData PackageName: " + prePackageName + " startTime: " + currentRecord.startTime + " endTime: " + currentRecord.endTime
                + " interval: " + (currentRecord.endTime - currentRecord.startTime));

        // 保存监控数据
        NetworkMonitorDao dao = (NetworkMonitorDao) ServiceLocator.get(NetworkMonitorDao.class);
        dao.saveMonitorApp(currentRecord);

        // 通过进程间消息发送流量记录
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", currentRecord.pkgName);
        bundle.putLong("wifi", currentRecord.wifi);
        bundle.putLong("gprs", currentRecord.gprs);
        bundle.putLong("startTime", currentRecord.startTime);
        bundle.putLong("endTime", currentRecord.endTime);
        BackProcMessenger.sendParcelable(MessageType.NETWORK_MONITOR_USE_TRAFFIC_DATA.ordinal(), bundle);

        // 更新游戏排序
        BusinessUtil.updatePlayGameSort(currentRecord.pkgName, currentRecord.endTime, true);

        // 显示提示消息
        final TrafficRecord record = currentRecord;

        // record keeps a reference for the delayed task, because currentRecord is cleared below
        // before that task runs. The toast needs the pref_network_monitor preference (on by
        // default) and a connection seen at start, at stop or in between.
        boolean monitor = app.getPreferences().getBoolean("pref_network_monitor", true);
        boolean connected = hadConnection || stateAtStop != null && stateAtStop.isConnected() ||
                initialNetworkState != null && initialNetworkState.isConnected();
        if (monitor && connected) {
            // 稍微延后点显示toast
            TaskExecutor.postDelayed(1000L, new TrafficNotifyTask(this, prePackageName, record));
        }

        // Clearing the record ends the session, so later network messages stop sampling and a
        // repeated finish returns early.
        currentRecord = null;
    }

    public void updateTraffic(String pkgName) {

        if (!app.getUpgradeAppManager().isUpgradeCandidate(pkgName)) {
            return;
        }
        PackageManager pm = app.getPackageManager();
        try {
            // A failed UID lookup sets -1, and the sample is skipped.
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
            uid = ai.uid;
        } catch (Exception e) {
            uid = -1;
            Logger.exception(e);
        }

        if (uid < 0) {
            return;
        }
        long trafficCount = 0L;

        long tempCount;
        // On API 18 the counters come from /proc through getMobileTrafficKb; on other levels they
        // are TrafficStats receive plus send. Both are in KB.
        if (Build.VERSION.SDK_INT == 18) {
            tempCount = trafficReader.getMobileTrafficKb(uid);
        } else {
            long rx = trafficReader.getRxKb(uid);
            long tx = trafficReader.getTxKb(uid);
            tempCount = rx + tx;
        }

        if (startCount == 0) {
            startCount = tempCount; // 第一次取值
        } else if (startCount < endCount) {
            startCount = tempCount;
        }

        endCount = tempCount;
        // Example: a baseline of 100 and a next reading of 150 give 50 KB, and startCount then
        // moves to 150 so the next sample counts only newer traffic. A reading at or below the
        // baseline adds nothing and leaves startCount unchanged.
        trafficCount = endCount - startCount;

        Logger.debug("countTrafficData: " +
                "PackageName: " + pkgName +
                " NetworkState: " + networkState +
                " startCount: " + startCount +
                " endCount: " + endCount +
                " trafficCount: " + trafficCount);

        if (trafficCount > 0) {
            // Traffic is charged to networkState, which is the state before any change being
            // processed. States other than WIFI and the 2G/3G kinds add to neither total but still
            // move the baseline.
            switch (networkState) {
                case WIFI:
                    currentRecord.wifi += trafficCount;
                    break;
                case NET_2G:
                case NET_2G_WAP:
                case NET_3G:
                    currentRecord.gprs += trafficCount;
                    break;
            }
            // 重置起始计数
            startCount = endCount;
        }
    }

    public static SpannableStringBuilder formatPlayTime(long startTime, long endTime) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long zeroTime = calendar.getTimeInMillis();

        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (startTime > zeroTime) {
            sb.append("刚刚玩了");
        } else {
            // Example: a session started at 20:00 yesterday is 4 hours before midnight, so 14400 s
            // / 86400 truncates to 0, and adding one gives 1 day ago.
            int days = (int) ((zeroTime - startTime) / 1000) / (60 * 60 * 24) + 1;
            sb.append(days + "天前玩了");
        }

        // Example: 5400 s is under a day but at least an hour, so 5400 / 3600 = 1 and the text is
        // 1 followed by the hour unit.
        long interval = (endTime - startTime) / 1000;

        int startIndex = sb.length();
        String timeText;
        if (interval >= 24 * 60 * 60) {
            // 天
            timeText = String.valueOf(interval / (24 * 60 * 60));
            sb.append(timeText + "天");
        } else if (interval >= 60 * 60) {
            // 小时
            timeText = String.valueOf(interval / (60 * 60));
            sb.append(timeText + "小时");
        } else if (interval >= 60) {
            // 分
            timeText = String.valueOf(interval / 60);
            sb.append(timeText + "分钟");
        } else {
            // 秒
            timeText = String.valueOf(interval);
            sb.append(timeText + "秒");
        }

        // Only the number is coloured: the span starts where the duration starts and runs for the
        // length of timeText, leaving the unit plain.
        sb.setSpan(new ForegroundColorSpan(0xffff7200), startIndex, startIndex + timeText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Input is in KB. Example: 1536 is above 1024, so 1536 / 1024 = 1.5 gives 1.5 M; exactly 1024
     * is not above the limit and stays 1024 K.
     */
    public static StringBuilder formatTraffic(long trafficCount) {

        StringBuilder result = new StringBuilder();
        if (trafficCount > 1024 * 1024) {
            String value = String.format("%.1f", trafficCount / (1024d * 1024));
            result.append(value).append(" G");

        } else if (trafficCount > 1024) {
            String value = String.format("%.1f", trafficCount / 1024d);
            result.append(value).append(" M");

        } else {
            result.append(trafficCount).append(" K");
        }

        return result;
    }

    @Override
    public void onMessage(PooledMessage message) {
        switch (message.type) {
            case NETWORK_STATE_CHANGED:
                int ordinal = (Integer) message.obj;
                NetworkState st = NetworkState.values()[ordinal];
                if (currentRecord != null) {
                    // Sampling before networkState is replaced charges the traffic since the last
                    // sample to the network that carried it.
                    updateTraffic(this.currentRecord.pkgName);
                    if (st != null && st.isConnected()) {
                        hadConnection = true;
                    }
                }
                networkState = st;
                break;
        }
    }
}
