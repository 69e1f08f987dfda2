/*
 * Cleans up after a package is removed. It drops the package's installed-game entry. If an entry
 * existed, it also clears its sort value and network-monitor entry, broadcasts the uninstall with
 * the removed info and cancels its notification.
 */
package cn.brivovia.gamemanager.biz.install;

import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.NetworkMonitorDao;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.message.MessageType;

/**
 * A runnable to handle package removal receiving
 */
class PackageRemovedTask implements Runnable {

    final PackageChangeReceiver owner;
    final String packageName;

    PackageRemovedTask(PackageChangeReceiver owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // 获取已安装记录
        InstalledGameInfo gameInfo = owner.registrar.app.getInstalledGameManager().removeInstalledGame(packageName);

        // 卸载完成的游戏信息不为空
        if (gameInfo != null) {
            // 移除游戏的排序值
            BusinessUtil.updatePlayGameSort(gameInfo.packageName, 0, false);
            // 移除网络监测的信息
            NetworkMonitorDao networkMonitorDao = ServiceLocator.get(NetworkMonitorDao.class);
            networkMonitorDao.deleteMonitorApp(gameInfo.packageName);
            // 通知整个应用的游戏卸载完成
            BackProcMessenger.sendParcelable(MessageType.PACKAGE_UNINSTALLED.ordinal(), gameInfo);
            // 取消对应的通知
            owner.registrar.app.getNotificationManager().cancel(BusinessUtil.combineIdAndKey(gameInfo.gameId, gameInfo.packageName).hashCode());
        }

        // 删除数据包解压标记
        owner.registrar.app.getPreferences().edit().remove("pref_extracted_data_package_" + packageName).commit();
    }
}
