/*
 * Finishes a successful deletion on the UI thread. It removes the tagged row and refreshes the
 * adapter, then shows either the list or the empty notice. Finally it closes the progress dialog
 * and reports the packet size to onSpaceFreed.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.view.View;

class RemoveItemTask implements Runnable {

    final DeletePacketTask deleteTask;

    RemoveItemTask(DeletePacketTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    public void run() {
        synchronized (PacketManagerPage.LIST_LOCK) {
            int index = Integer.parseInt(deleteTask.callback.tag.toString());
            // An index outside the list leaves it unchanged, yet the size is still reported below.
            if (index >= 0 && index < deleteTask.callback.page.packetItems.size()) {
                PacketItem item = (PacketItem) deleteTask.callback.page.packetItems.remove(index);
            }
        }
        deleteTask.callback.page.adapter.notifyDataSetChanged();
        // The network notice is hidden in both branches, so after a deletion only the list or the
        // empty notice is visible.
        if (deleteTask.callback.page.packetItems.size() > 0) {
            deleteTask.callback.page.listView.setVisibility(View.VISIBLE);
            deleteTask.callback.page.emptyNoticeView.setVisibility(View.GONE);
            deleteTask.callback.page.networkNoticeView.setVisibility(View.GONE);
        } else {
            deleteTask.callback.page.listView.setVisibility(View.GONE);
            deleteTask.callback.page.emptyNoticeView.setVisibility(View.VISIBLE);
            deleteTask.callback.page.networkNoticeView.setVisibility(View.GONE);
        }
        deleteTask.callback.page.progressDialog.dismissIfShowing();
        // onSpaceFreed subtracts this size from freedSpace and toasts it when positive.
        deleteTask.callback.page.onSpaceFreed(deleteTask.callback.item.packet.size);
    }
}
