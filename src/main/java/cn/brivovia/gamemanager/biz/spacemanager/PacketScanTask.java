/*
 * Offline scan worker. For each database packet whose file exists at dirPath/fileName, it adds the
 * packet size to freedSpace and adds a row to packetItems. It then sorts the rows with
 * PacketSizeComparator and posts ScanFinishedTask to the UI thread. Packets with missing files get
 * no row.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.Packet;

import java.io.File;
import java.util.Collections;
import java.util.List;

class PacketScanTask implements Runnable {

    final List packets;
    final PacketManagerPage page;

    PacketScanTask(PacketManagerPage page, List packets) {
        this.page = page;
        this.packets = packets;
    }

    @Override
    public void run() {
        for (int i = 0; i < packets.size(); ++i) {
            Packet packet = (Packet) packets.get(i);
            File targetFile = new File(packet.dirPath + "/" + packet.fileName);
            if (targetFile.exists()) {
                page.freedSpace += packet.size;
                // An installed package gets a row built here with no icon and both ints set to 1.
                // Others go through addInstalledPacket, which loads a cached icon and checks the
                // database.
                if (page.isPackageInstalled(packet.packageName)) {
                    synchronized (PacketManagerPage.LIST_LOCK) {
                        page.packetItems.add(new PacketItem(packet, null, 1,
                                1));
                    }
                } else {
                    page.addInstalledPacket(packet);
                }
            }
        }
        PacketSizeComparator sizeOrder = new PacketSizeComparator(page);
        // Sorting finishes before ScanFinishedTask builds the adapter, so the list first appears
        // already ordered.
        Collections.sort(page.packetItems, sizeOrder);
        TaskExecutor.postToUiThread(new ScanFinishedTask(this));
    }
}
