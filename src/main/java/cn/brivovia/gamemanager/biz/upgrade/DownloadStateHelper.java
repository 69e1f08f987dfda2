/*
 * Turns a game's stored download record into a string status code, and pushes download-state
 * changes to other components. getDownloadStateCode reads the JSON state from DownloadDao and may
 * replace it with the package state. It then uses the installed-game map from UpgradeAppManager to
 * choose between installed codes and a switch over download states. The dispatch and report
 * methods send a typed message through BackProcMessenger and route a status string with a JSON
 * payload into notifyWebViewPkgState. That method packs the game id, package name, state and
 * payload, with the network type added, into a Bundle sent as WEBVIEW_PKG_STATES_CHANGE. Most of
 * them first reset packet.progress, which holds the error code, to 100 unless packet.retryCount is
 * 4 or 9.
 */
package cn.brivovia.gamemanager.biz.upgrade;

import android.os.Bundle;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.lib.network.NetworkStateManager;
import cn.brivovia.gamemanager.model.db.ServiceLocator;
import cn.brivovia.gamemanager.model.db.DownloadDao;
import cn.brivovia.gamemanager.model.pojo.DownloadRecord;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.ipc.BackProcMessenger;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.module.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStateHelper {

    /**
     * 得到当前游戏的状态码
     */
    public static String getDownloadStateCode(BrivoViaClientApplication app, int gameId, String pkgName, int newAppVersionCode) {

        // The DAO is looked up through ServiceLocator and cast, so whatever is registered under
        // DownloadDao.class must be of that type.
        final DownloadDao downloadDao = (DownloadDao) ServiceLocator.get(DownloadDao.class);
        JSONObject stateJson = downloadDao.getAppStateJson(gameId, pkgName);

        // With no record or no downloadState key, -1 reaches the switch's default and the result
        // is "0"; a missing versionCode stays 0 and a missing errorState stays 0.
        int downloadState = -1;
        int pkgVersionCode = 0;
        int errorState = 0;
        if (stateJson != null) {
            // Each key is read only if present; a JSONException on a later key keeps the values
            // already read and the defaults for the rest.
            try {
                if (stateJson.has("downloadState"))
                    downloadState = stateJson.getInt("downloadState");
                if (stateJson.has("versionCode"))
                    pkgVersionCode = stateJson.getInt("versionCode");

                if (stateJson.has("errorState"))
                    errorState = stateJson.getInt("errorState");
            } catch (JSONException e) {
                Logger.exception(e);
            }
        }

        // 状态为3时以安装包的状态为准
        if (downloadState == 3) {
            // The package state replaces a stored 3 unless it is also 3 or -1; for example stored
            // 3 with package state 4 becomes 4 and, if not installed, yields an error code.
            int sign_code = downloadDao.getPacketState(gameId, pkgName);
            if (sign_code != 3 && sign_code != -1) {
                downloadState = sign_code;
            }
        }

        String statusCode = "0";
        String retValue = "0";
        InstalledGameInfo installedGame = app.getUpgradeAppManager().getInstalledGame(pkgName);
        boolean installed = false;
        // The game counts as installed only when its package is in the installed map and the
        // gameIds match; the same package under another gameId goes through the switch instead.
        if (installedGame != null && installedGame.gameId == gameId) {
            // 已经安装, 但是本地有下载过的高版本安装包，则返回 302
            // 否则返回 300
            installed = true;
            // Example: state 3, stored versionCode 12, installed versionCode 10 gives "302"; any
            // other combination while installed gives "300".
            if (downloadState == 3 && pkgVersionCode > installedGame.versionCode) {
                statusCode = "302";
            } else {
                statusCode = "300";
            }
        } else {
            switch (downloadState) {
                case 0:
                    statusCode = "100";
                    break;
                case 1:
                    statusCode = "104";
                    break;
                case 2:
                    statusCode = "103";
                    break;
                case 3:
                    statusCode = "107";
                    break;
                case 4:
                    // errorState 400 maps to "206" and 401 to "207"; every other value, including
                    // 301 and 302, maps to "106".
                    if (errorState == 400) {
                        statusCode = "206";
                    } else if (errorState == 401) {
                        statusCode = "207";
                    } else if (errorState == 301) {
                        statusCode = "106";
                    } else if (errorState == 302) {
                        statusCode = "106";
                    } else {
                        statusCode = "106";
                    }
                    break;
                case 5:
                    statusCode = "200";
                    break;
                case 6:
                    statusCode = "205";
                    break;
                case 7:
                    statusCode = "102";
                    break;
                case 8:
                    statusCode = "101";
                    break;
                case 9:
                    statusCode = "108";
                    break;
                default:
                    statusCode = "0";
                    break;
            }
        }
        retValue = statusCode;
        // Only results for games not installed are logged.
        if (!installed) {
            Logger.debug("PkgName: " + pkgName + " result: " + retValue);
        }

        return retValue;
    }

    /**
     * 通知下载事件给界面，用于下载状态改变时
     */
    public static void dispatchDownloadEventWithSizes(DownloadRecord packet, String statusCode) {
        // Byte counts come from the record's own downloadedSize and fileSize fields.
        dispatchDownloadStatus(packet, statusCode, packet.downloadedSize, packet.fileSize);
    }

    /**
     * 通知下载事件给界面，用于下载状态改变时
     */
    public static void dispatchDownloadStatus(DownloadRecord packet, String statusCode, long downloadedBytes, long fileSize) {
        // A null record returns without sending anything; the other public methods here
        // dereference the record without this check.
        if (packet == null) {
            return;
        }
        // progress carries the error code that case 4 reads through getErrorMessage, so it is
        // cleared to 100 for every other state while 4 and 9 keep it.
        if (packet.retryCount != 4 && packet.retryCount != 9) {
            // 下载状态的改变的时候再把错误码还原
            packet.progress = 100;
        }
        // The branch is chosen by packet.retryCount; values with no case, such as 5, send no
        // message at all.
        switch (packet.retryCount) {
            case 0:
                /** 下载初始化 **/
                // 通知前台界面
                BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_PREPARE.ordinal(), packet);
                // The payload reports zero speed; a JSONException in this branch is swallowed
                // without logging.
                JSONObject dataInit = new JSONObject();
                try {
                    dataInit.put("downloadedBytes", downloadedBytes);
                    dataInit.put("fileSize", fileSize);
                    dataInit.put("downloadSpeed", 0);
                    notifyWebViewPkgState(packet, "100", dataInit);
                } catch (JSONException e) {
                }
                break;
            case 8:
                // 通知界面进入下载等待状态
                BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_PENDING.ordinal(), packet);
                reportState(packet, "101");
                break;
            case 7:
                /** 进入下载队列 **/
                // 通知： 下载已经进入等待下载状态
                BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_QUEUE.ordinal(), packet);
                reportState(packet, "102");
                break;
            case 1:
                BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_DOWNLOADING.ordinal(), packet);
                reportState(packet, "104");
                break;
            case 2:
                /** 下载暂停 **/
                // 通知界面更新为暂停
                BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_PAUSE.ordinal(), packet);
                JSONObject dataPause = new JSONObject();
                try {
                    dataPause.put("downloadedBytes", downloadedBytes);
                    dataPause.put("fileSize", fileSize);
                    dataPause.put("downloadSpeed", 0);
                    notifyWebViewPkgState(packet, "103", dataPause);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                reportState(packet, "205");
                break;
            case 3:
                // State 1 makes reportInstallResult send "302" when the package is installed and
                // "107" when not, before the completion message goes out.
                reportInstallResult(packet, 1);
                BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_COMPLETE.ordinal(), packet);
                break;
            case 4:
                /** 游戏下载错误， 包括解压失败和安装失败 **/
                BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_ERROR.ordinal(), packet);
                JSONObject dataError = new JSONObject();
                try {
                    // packet.progress is read as the error code, e.g. 501 gives the memory-card
                    // message; 400 also clears the installing or extracting state and reports
                    // "206" instead of "106".
                    String errorMsg = getErrorMessage(packet.progress);
                    dataError.put("msg", errorMsg);
                    dataError.put("downloadedBytes", downloadedBytes);
                    dataError.put("fileSize", fileSize);
                    dataError.put("downloadSpeed", 0);
                    if (packet.progress == 400) {
                        BackProcMessenger.sendParcelable(MessageType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(), packet);
                        notifyWebViewPkgState(packet, "206", dataError);
                    } else {
                        notifyWebViewPkgState(packet, "106", dataError);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                BackProcMessenger.sendParcelable(MessageType.DOWNLOAD_EVENT_STOP.ordinal(), packet);
                JSONObject dataStop = new JSONObject();
                try {
                    dataStop.put("downloadedBytes", downloadedBytes);
                    dataStop.put("fileSize", fileSize);
                    dataStop.put("downloadSpeed", 0);
                    notifyWebViewPkgState(packet, "108", dataStop);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Maps an error code to its message; 100 and any code not listed give an empty string.
     */
    public static String getErrorMessage(int errorCode) {
        String msg = "";
        switch (errorCode) {
            case 100:
                msg = "";
                break;
            case 201:
                msg = "错误的返回值";
                break;
            case 200:
                msg = "WIFI中断";
                break;
            case 501:
                msg = "内存卡没有空间";
                break;
            case 400:
                msg = "解压失败";
                break;
            case 401:
                msg = "安装失败";
                break;
            case 301:
                msg = "重试失败";
                break;
            case 302:
                msg = "重试失败(网络中断)";
        }
        return msg;
    }

    /**
     * 游戏下载进度的回调， 更新游戏的任务状态， 状态是下载
     *
     * @param packet          游戏任务
     * @param size            当前下载的字节
     * @param totalSize       总字节
     * @param current_length2 下载速度
     */
    public static void reportDownloadingProgress(DownloadRecord packet, long size, long totalSize, int current_length2) {
        // Same progress reset as the other dispatchers, then sends "104" with bytes done, total
        // bytes and the given speed; the record is not null-checked.
        if (packet.retryCount != 4 && packet.retryCount != 9) {
            // 下载状态的改变的时候再把错误码还原
            packet.progress = 100;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("downloadedBytes", size);
            data.put("fileSize", totalSize);
            data.put("downloadSpeed", current_length2);
            notifyWebViewPkgState(packet, "104", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏下载重试操作
     */
    public static void reportRetry(DownloadRecord packet, int retryTimes, int interval) {
        // Sends "105" with the retry count and interval; notifyWebViewPkgState applies the
        // progress reset.
        JSONObject data2 = new JSONObject();
        try {
            data2.put("retryCount", retryTimes);
            data2.put("retryInterval", interval);
            notifyWebViewPkgState(packet, "105", data2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportInstallResult(DownloadRecord packet, int state) {
        // Only retryCount 4 keeps its error code here, so a record in state 9 has progress reset
        // to 100.
        if (packet.retryCount != 4) {
            // 下载状态的改变的时候再把错误码还原
            packet.progress = 100;
        }
        InstalledGameInfo game = BrivoViaClientApplication.instance().getUpgradeAppManager().getInstalledGame(packet.packageName);
        // A game is treated as installed when it is in the map with a gameId other than -1,
        // without comparing it to the record's gameId. State 2 sends "300" if the installed
        // versionCode is at least the record's and "301" otherwise; state 1 sends "302". When not
        // installed, 2 sends "0" and 1 sends "107"; any other state sends nothing.
        if (game != null && game.gameId != -1) {
            if (state == 2) {
                if (game.versionCode >= packet.versionCode) {
                    reportState(packet, "300");
                } else {
                    reportState(packet, "301");
                }
            } else if (state == 1) {
                reportState(packet, "302");
            }
        } else {
            if (state == 2) {
                reportState(packet, "0");
            } else if (state == 1) {
                reportState(packet, "107");
            }
        }
    }

    /**
     * Sends an empty data object, so the payload carries only the network type added downstream.
     */
    public static void reportState(DownloadRecord packet, String data) {
        notifyWebViewPkgState(packet, data, new JSONObject());
    }

    public static void notifyWebViewPkgState(DownloadRecord packet, String state, JSONObject data) {
        if (packet.retryCount != 4 && packet.retryCount != 9) {
            // 下载状态的改变的时候再把错误码还原
            packet.progress = 100;
        }
        // The network type is written into the caller's JSONObject under "network" before it is
        // serialized.
        String toNetWorkType = NetworkStateManager.getInstance().getNetworkState();
        Logger.debug(">>>> callbackJSWithDownloadState gameId: " + packet.gameId + " pkgName: " + packet.packageName + " state: " + state + " network: " + toNetWorkType
                + " data: " + data.toString());
        try {
            // Receivers read the keys gameId, pkgName, state and data, where data is the JSON
            // text, not an object.
            Bundle bundle = new Bundle();
            bundle.putInt("gameId", packet.gameId);
            bundle.putString("pkgName", packet.packageName);
            bundle.putString("state", state);
            data.put("network", toNetWorkType);
            bundle.putString("data", data.toString());
            BackProcMessenger.sendParcelable(MessageType.WEBVIEW_PKG_STATES_CHANGE.ordinal(), bundle);
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

}
