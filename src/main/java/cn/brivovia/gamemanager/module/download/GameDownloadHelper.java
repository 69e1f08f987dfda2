/*
 * Decides whether a game download may start, and builds the download list shown to the user.
 * checkDownloadConditionsFromJson parses the request into size, name, id and version limits.
 * checkDownloadConditions then tests network, storage, size, free space and version in that order.
 * checkVersionCompatibility posts a warning dialog whose first button starts the download anyway.
 * buildDownloadList and refreshDownloadList join app and packet records from DownloadDao under the
 * combineIdAndKey(gameId, packageName) key and mark items launchable when an installed game has
 * the same id and a version at least the record's.
 */
package cn.brivovia.gamemanager.module.download;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.h.download.DownloadItem;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.network.NetworkState;
import cn.brivovia.gamemanager.lib.network.NetworkStateHelper;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.GameConfigInfo;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.message.MessagePair;
import cn.brivovia.gamemanager.module.message.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDownloadHelper {
	/**
	 * Resume passes no version info, so the version step always passes and only network, card,
	 * size and space are checked.
	 */
	public static boolean checkResumeConditions(long fileSize, String gameName, int gameId, JSONObject downloadJson) {
		return checkDownloadConditions(fileSize, gameName, gameId, null, downloadJson);
	}

	/**
	 * Only the first failing check shows a toast; for example, on Wi-Fi with fileSize 0 the user
	 * sees the zero-length toast and false is returned.
	 */
	private static boolean checkDownloadConditions(long fileSize, String gameName, int gameId,
			GameConfigInfo versionInfo, JSONObject downloadJson) {
		boolean canDownload = false;

		NetworkState curState = NetworkStateHelper.getNetworkState();
		if (curState == NetworkState.UNAVAILABLE) {
			BrivoViaClientApplication.instance().showAnimationsToast("启动下载失败,无法连接网络.", null, 0, 0);
		} else if (JsonUtils.isSdCardMounted() == false) {
			BrivoViaClientApplication.instance().showAnimationsToast("未找到存储卡,请启用后重试.", null, 0, 0);
		} else if (fileSize == 0) {
			BrivoViaClientApplication.instance().showAnimationsToast("下载内容长度为零.", null, 0, 0);
		} else if (JsonUtils.hasEnoughSpace(fileSize) == false) {
			BrivoViaClientApplication.instance().showAnimationsToast("存储卡容量不足," + gameName + "未能下载.", null, 0, 0);
		} else if (checkVersionCompatibility(versionInfo, downloadJson)) {
			// Every state other than Wi-Fi that reaches this point, null included, takes the
			// mobile branch: a traffic warning is shown but the download is allowed.
			if (curState == NetworkState.WIFI) {
				// 在Wifi环境下
				canDownload = true;
			} else if (curState != NetworkState.UNAVAILABLE) {
				// 当前为2G/3G网络
				BrivoViaClientApplication.instance().showAnimationsToast("当前为2G/3G网络,下载请注意流量哦。", null, R.drawable.toast_icon_sigh, 0);
				canDownload = true;
			}
		}

		return canDownload;
	}

	/**
	 * typeId is the lowest SDK level allowed and sortId the highest, a value of 0 meaning no
	 * limit; for example, typeId 21 on a device with SDK 19 gives 21 > 19, so the too-old message
	 * is built and false is returned.
	 */
	public static boolean checkVersionCompatibility(GameConfigInfo versionInfo, JSONObject downloadJson) {
		boolean result = true;
		if (versionInfo == null)
			return true;

		String message = "";
		if (versionInfo.typeId > 0 && versionInfo.typeId > android.os.Build.VERSION.SDK_INT) {
			// 无法向下兼容
			message = String.format("%s需要安卓%s版本以上才可运行，您的手机系统版本过低可能无法运行，不建议下载。",
					(versionInfo.statusName != null && !versionInfo.statusName.equals("")) ? String.format("《%s》",
							versionInfo.statusName)
							: "", versionInfo.typeName);
			result = false;
		} else if (versionInfo.sortId > 0 && versionInfo.sortId < android.os.Build.VERSION.SDK_INT) {
			// 无法向上兼容
			message = String.format("%s需要安卓%s版本以下才可运行，您的手机系统版本过高可能无法运行，不建议下载。",
					(versionInfo.statusName != null && !versionInfo.statusName.equals("")) ? String.format("《%s》",
							versionInfo.statusName)
							: "", versionInfo.sortName);
			result = false;
		}
		// The dialog is raised through the message pump rather than shown directly; the download
		// then proceeds only if the user presses the first button.
		if (!result) {
			/**
			 * 显示提示信息
			 */
			VersionWarningListener dialogListener = new VersionWarningListener(versionInfo, downloadJson);
			MessagePair pair = new MessagePair();
			pair.first = message;
			pair.second = dialogListener;

			BrivoViaClientApplication.instance().getMessagePump()
					.sendMessage(MessageType.SHOW_VERSION_INFO_MESSAGE_BOX, pair);

			StatReporter.getInstance().countStat("btn_downwarningbox`a`" + versionInfo.statusId + "`");
		}
		return result;
	}

	/**
	 * A null map means first load: each app record gets a new item, stored under its combined key
	 * and listed in DAO order. Otherwise the caller's map is updated in place: DAO records replace
	 * the records of items already in the map, records with no item are skipped, and the list is
	 * built from the map in HashMap order.
	 */
	public static List buildDownloadList(Map map) {
		BrivoViaClientApplication app = BrivoViaClientApplication.instance();
		DownloadDao downloadDao = (DownloadDao) ServiceLocator.getService(DownloadDao.class);
		List resultList = new ArrayList();

		Map app3 = app.getInstalledGameManager().getInstalledGames();
		List allApps = downloadDao.getAllAppRecords();
		if (map == null) {
			// 第一次加载
			map = new HashMap();

			for (Iterator iterator = allApps.iterator(); iterator.hasNext();) {
				DownloadRecord downRecord = (DownloadRecord) iterator.next();
				DownloadItem item = new DownloadItem(downRecord);
				// 游戏已安装
				if (downRecord != null && app3 != null
						&& app3.containsKey(downRecord.packageName)) {
					InstalledGameInfo ai2 = (InstalledGameInfo) app3
							.get(downRecord.packageName);
					if (ai2 != null && ai2.gameId == downRecord.gameId
							&& ai2.versionCode >= downRecord.versionCode) {
						item.launchable = true;
					}
				}
				String packet = BusinessUtil.combineIdAndKey(downRecord.gameId,
						downRecord.packageName);
				map.put(packet, item);
				resultList.add(item);
			}
		} else {
			for (Iterator iterator = allApps.iterator(); iterator.hasNext();) {
				DownloadRecord downRecord = (DownloadRecord) iterator.next();
				String combinekey = BusinessUtil.combineIdAndKey(
						downRecord.gameId, downRecord.packageName);
				DownloadItem downloadItem = (DownloadItem) map
						.get(combinekey);
				if (downloadItem != null) {
					downloadItem.record = downRecord;
				}
			}

			for (Iterator iterator = map.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				DownloadItem value1 = (DownloadItem) entry.getValue();
				if (value1 != null && value1.record != null) {
					InstalledGameInfo ai2 = app3 != null ? (InstalledGameInfo) app3
							.get(value1.record.packageName) : null;
					if (ai2 != null && ai2.gameId == value1.record.gameId
							&& ai2.versionCode >= value1.record.versionCode) {
						// 游戏已安装
						value1.launchable = true;
					}
				}
				resultList.add(value1);
			}
		}

		// Packet records have no items of their own; each is folded into the app item with the
		// same key, and packets without a matching item are dropped.
		List packetRecord = downloadDao.getAllPacketRecords();
		for (Iterator iterator = packetRecord.iterator(); iterator.hasNext();) {
			DownloadRecord packetEntity = (DownloadRecord) iterator.next();
			String combin = BusinessUtil.combineIdAndKey(packetEntity.gameId,
					packetEntity.packageName);
			mergeDownloadRecord((DownloadItem) map.get(combin), packetEntity);
		}
		return resultList;
	}

	/**
	 * Updates an existing list in place and adds no new items; every item must already hold a
	 * record, and a list of null becomes an empty list.
	 */
	public static List refreshDownloadList(List resultList ) {
		if (resultList == null)
			resultList = new ArrayList();
		else {
			BrivoViaClientApplication app = BrivoViaClientApplication.instance();
			DownloadDao downloadDao = (DownloadDao) ServiceLocator.getService(DownloadDao.class);

			Map app3 = app.getInstalledGameManager().getInstalledGames();
			List allApps = downloadDao.getAllAppRecords();
			List packetRecord = downloadDao.getAllPacketRecords();

			Map mapApps = new HashMap<String, DownloadRecord>();
			for (Iterator iterator = allApps.iterator(); iterator.hasNext();) {
				DownloadRecord downRecord = (DownloadRecord) iterator.next();
				String combinekey = BusinessUtil.combineIdAndKey(
						downRecord.gameId, downRecord.packageName);
				mapApps.put(combinekey, downRecord);
			}

			Map mapPacket = new HashMap<String, DownloadRecord>();
			for (Iterator iterator = packetRecord.iterator(); iterator
					.hasNext();) {
				DownloadRecord downRecord = (DownloadRecord) iterator.next();
				String combinekey = BusinessUtil.combineIdAndKey(
						downRecord.gameId, downRecord.packageName);
				mapPacket.put(combinekey, downRecord);
			}

			for (Iterator iterator = resultList.iterator(); iterator
					.hasNext();) {
				DownloadItem downloadItem = (DownloadItem) iterator.next();
				String combinekey = BusinessUtil.combineIdAndKey(
						downloadItem.record.gameId, downloadItem.record.packageName);
				// The installed-game lookup uses the item's package name before its record is
				// replaced; both records share the combined key, so the package name matches.
				InstalledGameInfo ai = (InstalledGameInfo) app3
						.get(downloadItem.record.packageName);

				if (mapApps.containsKey(combinekey)) {
					// update app download record
					downloadItem.record = (DownloadRecord) mapApps
							.get(combinekey);
				}

				if (downloadItem != null && downloadItem.record != null
						&& ai != null && ai.gameId == downloadItem.record.gameId
						&& ai.versionCode >= downloadItem.record.versionCode) {
					// 游戏已安装，可以启动
					downloadItem.launchable = true;
				}

				if (mapPacket.containsKey(combinekey)) {
					mergeDownloadRecord(downloadItem,
							(DownloadRecord) mapPacket.get(combinekey));
				}

			}

		}
		return resultList;
	}

	/**
	 * Adds packet sizes to the app record so the item shows combined progress; for example, an apk
	 * at 50 of 100 plus a packet at 20 of 200 gives 70 of 300.
	 */
	private static void mergeDownloadRecord(DownloadItem ie,
			DownloadRecord packet) {
		if (ie != null && ie.record != null) {
			ie.record.downloadedSize += packet.downloadedSize;
			ie.record.fileSize += packet.fileSize;

			// Only an app retryCount of 3 is changed: a packet value of 2 becomes 2, and any other
			// packet value except 3 is copied and clears launchable.
			if (ie.record.retryCount == 3
					&& packet.retryCount == 2) {
				ie.record.retryCount = 2;
			} else if (ie.record.retryCount == 3
					&& packet.retryCount != 3) {
				ie.record.retryCount = packet.retryCount;
				ie.launchable = false;
			}
		}
	}

	/**
	 * The record goes to the foreground messenger under code 20007, and the refId source is
	 * counted for statistics.
	 */
	public static void notifyInstall(DownloadRecord record, String refId) {
		BrivoViaClientApplication.instance().getForegroundMessenger().sendParcelable(20007, record);
		StatReporter.getInstance().countStat("btn_install`" + refId + "`" + record.gameId + "`");
	}

	/**
	 * Runs no pre-checks; callers wanting them use checkResumeConditions first.
	 */
	public static void resumeDownload(final DownloadRecord record) {
		DownloadTasks.resumeTask(record.gameId, record.packageName);
	}

	/**
	 * 开始下载请求时，解析请求参数
	 * 
	 * @param downloadJson
	 *            下载请求参数
	 */
	public static boolean checkDownloadConditionsFromJson(JSONObject downloadJson) {
		// Expected shape is gameInfo.base with gameId and gameName, and gameInfo.pkg with apk and
		// an optional data array. Any parse error is logged to stats and the checks still run on
		// what was read; for example, a missing gameInfo throws at the base lookup, fileSize stays
		// 0 and the zero-length toast is shown.
		boolean canDownload = false;
		String gameName = "";
		long fileSize = 0;
		int gameId = -1;
		GameConfigInfo versionInfo = null;
		try {
			// 读出所有参数
			JSONObject gameInfoJson = null;
			JSONObject baseInfoJson = null;
			JSONObject pkgInfoJson = null;
			JSONObject jObjApk = null;
			JSONArray jArrData = null;

			if (downloadJson.has("gameInfo")) {
				gameInfoJson = downloadJson.getJSONObject("gameInfo");
			}
			if (gameInfoJson.has("base")) {
				baseInfoJson = gameInfoJson.getJSONObject("base");
			}
			if (gameInfoJson.has("pkg")) {
				pkgInfoJson = gameInfoJson.getJSONObject("pkg");
			}

			gameId = baseInfoJson.getInt("gameId");
			gameName = baseInfoJson.getString("gameName");

			if (pkgInfoJson != null) {
				if (pkgInfoJson.has("apk")) {
					jObjApk = pkgInfoJson.getJSONObject("apk");
				}
				if (pkgInfoJson.has("data")) {
					jArrData = pkgInfoJson.getJSONArray("data");
				}
				// With no apk entry, jObjApk is null: parsing yields null and the next line
				// throws, leaving fileSize at 0.
				versionInfo = parseVersionRequirement(gameId, gameName, jObjApk);

				fileSize += jObjApk.getLong("fileSize");
				// Only the first data package's size is counted toward the space check.
				if (jArrData != null && jArrData.length() != 0) {
					fileSize += jArrData.getJSONObject(0).getLong("fileSize");
				}
			}
		} catch (Exception e) {
			StatReporter.getInstance().countStat("btn_down_error`"
					+ (downloadJson != null ? downloadJson.toString() : "{}") + "`" + e.getMessage() + "`");
			e.printStackTrace();
		}

		canDownload = checkDownloadConditions(fileSize, gameName, gameId,
				versionInfo, downloadJson);
		return canDownload;
	}

	/**
	 * Each field has the form "number|name"; for example, lowVer "16|4.1" sets typeId 16 and
	 * typeName "4.1". optString gives "" for a missing key, which splits into one part and is
	 * skipped. A non-numeric number makes the method return null, and a null result turns the
	 * version check into a pass.
	 */
	private static GameConfigInfo parseVersionRequirement(int statusId, String statusName, JSONObject versionJson) {
		GameConfigInfo info = null;
		try {
			info = new GameConfigInfo();
			String lowVer = versionJson.optString("lowVer");
			String highVer = versionJson.optString("highVer");
			String targetVer = versionJson.optString("targetVer");

			info.statusId = statusId;
			info.statusName = statusName;

			// 格式为 "数字|名称"
			String[] vars;
			if (null != lowVer && null != (vars = lowVer.split("\\|")) && vars.length >= 2) {
				info.typeId = Integer.parseInt(vars[0]);
				info.typeName = vars[1];
			}
			if (null != highVer && null != (vars = highVer.split("\\|")) && vars.length >= 2) {
				info.sortId = Integer.parseInt(vars[0]);
				info.sortName = vars[1];
			}
			if (null != targetVer && null != (vars = targetVer.split("\\|")) && vars.length >= 2) {
				info.regionId = Integer.parseInt(vars[0]);
				info.regionName = vars[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return info;
	}
}
