/*
 * Carries the page, the chosen row, that row's database record and its list-position tag from the
 * delete confirmation dialog to the background deletion. Only the second button acts: it shows a
 * progress dialog and starts a DeletePacketTask.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import cn.brivovia.gamemanager.biz.base.ui.MessageBoxCallback;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.Packet;

class DeleteConfirmCallback implements MessageBoxCallback {

    final PacketItem item;
    final Packet packet;
    final PacketManagerPage page;
    /**
     * List position from the clicked view's tag. RemoveItemTask parses it back to an int index.
     */
    final Object tag;

    DeleteConfirmCallback(PacketManagerPage page, PacketItem item, Packet packet, Object tag) {
        this.page = page;
        this.item = item;
        this.packet = packet;
        this.tag = tag;
    }

    @Override
    public void onFirstButtonClick(boolean checked) {

    }

    @Override
    public void onSecondButtonClick(boolean checked) {
        // clean data pkg data
        page.showProgressDialog("删除中...");
        TaskExecutor.executeInBackground(new DeletePacketTask(this));
    }

}
