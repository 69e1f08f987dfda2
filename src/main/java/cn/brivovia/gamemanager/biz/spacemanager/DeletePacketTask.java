/*
 * Background worker for one deletion. It deletes the packet file, removes its extracted-data
 * preference and, when a record exists, removes its database row, then posts RemoveItemTask to the
 * UI thread. Any exception on the way posts DeleteFailedTask instead, and steps already done stay
 * done.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.DataUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

class DeletePacketTask implements Runnable {

    final DeleteConfirmCallback callback;

    DeletePacketTask(DeleteConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The path is built as dirPath + "/" + fileName, the same way PacketScanTask checks
            // whether the file exists. The boolean result is only logged and does not choose the
            // UI outcome.
            Logger.debug("delete file: " + DataUtils.deleteFile(callback.item.packet.dirPath + "/" + callback.item.packet.fileName));
            callback.page.app.getPreferences().edit().remove("pref_extracted_data_package_" + callback.item.packet.packageName).commit();
            // 删除数据库中的记录
            if (callback.packet != null) {
                callback.page.packetDataManager.deletePacket(callback.packet.id,
                        callback.packet.packageName);
            }
            TaskExecutor.postToUiThread(new RemoveItemTask(this));
        } catch (Exception e) {
            TaskExecutor.postToUiThread(new DeleteFailedTask(this));
        }
    }
}
