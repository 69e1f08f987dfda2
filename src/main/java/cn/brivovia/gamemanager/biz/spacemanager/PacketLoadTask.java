/*
 * Reads the packets passed under "data_package_infos" and adds each one's size to freedSpace. Each
 * packet whose file still exists goes to packetItems or addInstalledPacket, and every packet is
 * registered with packetDataManager. It then queues PacketListRefreshTask.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.os.Bundle;

import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.model.pojo.Packet;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;
import java.util.ArrayList;

class PacketLoadTask implements Runnable {
	final PacketManagerPage host;
	final Bundle extras;
	PacketLoadTask(PacketManagerPage pkmp,Bundle ex){
		host = pkmp;
		extras = ex;
	}
	@Override
	public void run() {
		if(extras != null){
			// The class loader must be set before Packet parcelables are read, so the bundle can
			// resolve their class.
			extras.setClassLoader(PacketManagerPage.class.getClassLoader());
		}
		ArrayList<Packet> allPackets = extras != null ? extras.<Packet>getParcelableArrayList("data_package_infos") : null;
		// Missing extras or a missing key give an empty list, so the refresh still runs and shows
		// the empty notice.
		if(allPackets == null){
			allPackets = new ArrayList<Packet>();
		}
		Packet pkt;
		for(int index = 0;index<allPackets.size();index++){
			pkt = allPackets.get(index);
			File tmp = new File(pkt.dirPath+"/"+pkt.fileName);
			Logger.debug(tmp.getName());
			host.freedSpace += pkt.size;
			if(tmp.exists()){
				if(host.isPackageInstalled(pkt.packageName)){
					host.packetItems.add(new PacketItem(pkt,null,1,1));
				} else {
					host.addInstalledPacket(pkt);
				}
			}
			host.packetDataManager.addPacket(pkt);
		}
		TaskExecutor.execute(new PacketListRefreshTask(this));
	}
}
