package cn.brivovia.gamemanager.receiver;

/**
 * 描述：卸载后删除数据包
 */
public class UninstallAutoDeletePacketReceiver extends cn.brivovia.gamemanager.system.receiver.UninstallAutoDeletePacketReceiver{
	
}
