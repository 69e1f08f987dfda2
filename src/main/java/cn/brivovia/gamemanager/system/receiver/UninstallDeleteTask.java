/*
 * Removes the stored packet record of an uninstalled package. When the packet file still exists
 * and "pref_uninstall_auto_delete_pkg" is on (default true), it deletes the file and shows a toast
 * with the game name and freed size. Any exception is printed and not rethrown from run.
 */
package cn.brivovia.gamemanager.system.receiver;

import cn.brivovia.gamemanager.lib.util.DataUtils;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.PacketDao;
import cn.brivovia.gamemanager.model.pojo.Packet;

import java.io.File;

class UninstallDeleteTask implements Runnable {
	final UninstallAutoDeletePacketReceiver receiver;
	final String packageName;
	
	UninstallDeleteTask(UninstallAutoDeletePacketReceiver receiver, String packageName){
		this.receiver = receiver;
		this.packageName = packageName;
	}
	
	@Override
	public void run() {
		try {
			PacketDao dao = (PacketDao) ServiceLocator.getService(PacketDao.class);
			Packet packet = null;
			// A null or empty name skips the query, leaving packet null so nothing is deleted.
			if(packageName != null && !"".equals(packageName)){
				packet = dao.queryPacket(packageName);
			}
			if (packet != null) {
				dao.deletePacket(packet.id, packet.packageName);
				String path = packet.dirPath + "/" + packet.fileName;
				File file = new File(path);
				if(file.exists() && this.receiver.mAPP.getPreferences().getBoolean("pref_uninstall_auto_delete_pkg", true)){//数据文件存在
					DataUtils.deleteFile(file);//删除文件
					this.receiver.mAPP.showAnimationsToast("已删除"+packet.gameName+"数据包，节省"+ JsonUtils.formatSize(packet.size)+"空间，可在设置中关闭自动删除。", null, 0, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
