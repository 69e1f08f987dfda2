package cn.brivovia.gamemanager.model.pojo;

/**
 * Wi-Fi and mobile traffic of one monitored app over a time span (table network_monitor_apps).
 */
public class TrafficRecord {

	public String pkgName;

	public long wifi;

	public long gprs;

	public long startTime;

	public long endTime;

	public TrafficRecord(String pkgName) {
		this.pkgName = pkgName;
	}

	public TrafficRecord(String pkgName, long wifi, long gprs, long startTime, long endTime) {
		this.pkgName = pkgName;
		this.wifi = wifi;
		this.gprs = gprs;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
