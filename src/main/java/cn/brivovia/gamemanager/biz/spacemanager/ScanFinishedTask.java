/*
 * Shows the offline scan's result on the UI thread. It builds a fresh adapter over packetItems,
 * sets it on the list and redraws the tips, which also stops the spinner.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.view.View;

class ScanFinishedTask implements Runnable {

    final PacketScanTask scanTask;

    ScanFinishedTask(PacketScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void run() {
        if (scanTask.page.packetItems.size() > 0) {
            scanTask.page.listView.setVisibility(View.VISIBLE);
            scanTask.page.emptyNoticeView.setVisibility(View.GONE);
            scanTask.page.networkNoticeView.setVisibility(View.GONE);
        } else {
            // With no rows, the list and notice views keep the visibility they already had, and
            // only the scanning view is hidden.
            scanTask.page.scanningView.setVisibility(View.GONE);
        }
        scanTask.page.adapter = new PacketListAdapter(scanTask.page, scanTask.page.packetItems);
        scanTask.page.listView.setAdapter(scanTask.page.adapter);
        scanTask.page.updateTipsText();
    }
}
