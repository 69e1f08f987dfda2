/*
 * Coordinates quick game downloads from two entry points: APK files left in download folders, and
 * requests passed in by the local HTTP handler. A scan collects matching files, then
 * processScannedFiles sorts them and hands them to QuickDownloadFileTask, which calls
 * openGameDetail for each one. openGameDetail queues a placeholder entry and opens the detail
 * page. When resolveGameInfo later receives game data, it fills the placeholders and, once none
 * are empty, starts the downloads. Preference strings of "_gameId_" tags record which games are
 * pending or already shown.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import android.os.Environment;
import android.os.SystemClock;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.constant.PageId;
import cn.brivovia.gamemanager.api.bridge.gift.GameInfoBuilder;
import cn.brivovia.gamemanager.biz.n.StatBuilder;
import cn.brivovia.gamemanager.biz.n.StatReporter;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.PageNavigator;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickDownloadManager {

    /**
     * Single shared instance, created lazily on the first call to the synchronized getInstance.
     */
    private static QuickDownloadManager instance = null;

    public static synchronized QuickDownloadManager getInstance(){
        if(instance == null){
            instance = new QuickDownloadManager();
        }
        return instance;
    }

    /**
     * Placeholder JSON entries holding gameId, overrideChId and gameInfo, added by openGameDetail;
     * an empty gameInfo marks an entry still waiting for data in resolveGameInfo.
     */
    private List pendingGameInfos = new ArrayList();

    /**
     * collectApkFiles only examines files whose names start with this prefix.
     */
    public static String APK_PREFIX = "brivovia_";

    /**
     * Files found by scanning; processScannedFiles sets this to null after handing the list to the
     * file task.
     */
    private List downloadedFiles = new ArrayList();

    /**
     * processScannedFiles polls this and blocks until a scan sets it true.
     */
    private boolean scanFinished = false;

    /**
     * 仅扫描一次
     */
    public boolean scanDownloadFolders(){
        // Reset first so that a concurrent processScannedFiles waits for this scan to finish.
        scanFinished = false;
        boolean scanQuick = false;
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        // Once a batch has been processed this preference is true, and every later scan returns
        // false without touching the disk.
        if(application.getPreferences().getBoolean("pref_quick_downloaded",false)){
            scanFinished = true;
            return scanQuick;
        }
        // The public Downloads directory plus several browser-specific download folders; a folder
        // that does not exist gives a null listing and is skipped.
        List folders = new ArrayList();
        String backDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String backUC = Environment.getExternalStoragePublicDirectory("UCDownloads").getAbsolutePath();
        String back360 = Environment.getExternalStoragePublicDirectory("360Browser/download").getAbsolutePath();
        String backQQ = Environment.getExternalStoragePublicDirectory("QQBrowser").getAbsolutePath();
        String backKaiXin = Environment.getExternalStoragePublicDirectory("download").getAbsolutePath();
        String backBaidu = Environment.getExternalStoragePublicDirectory("baidu/flyflow/downloads").getAbsolutePath();

        folders.add(backDir);
        folders.add(backUC);
        folders.add(back360);
        folders.add(backQQ);
        folders.add(backKaiXin);
        folders.add(backBaidu);
        Iterator iterator = folders.iterator();
        while (iterator.hasNext()){
            String folderName = (String)iterator.next();
            File folder = new File(folderName);
            //遍历folder中的文件
            collectApkFiles(folder);
        }
        // Both branches set scanFinished; the result is true whenever the list holds files,
        // including any kept from an earlier scan, since the list is not cleared here.
        if(downloadedFiles != null && downloadedFiles.size() > 0){
            scanQuick = true;
            Logger.debug("有高速下载啦～～～count="+downloadedFiles.size());
            scanFinished = true;
        }else{
            scanFinished = true;
        }
        return scanQuick;
    }

    public void processScannedFiles(){
        // Must run after scanDownloadFolders has started, otherwise this loop keeps waiting in 100
        // ms steps.
        while (!scanFinished) {
            SystemClock.sleep(100);
        }
        if(downloadedFiles != null && downloadedFiles.size() > 0) {
            //排序
            Collections.sort(downloadedFiles,new FileModifiedComparator(this));
            BrivoViaClientApplication application = BrivoViaClientApplication.instance();
            // The batch is marked done before processing, so another scan is skipped even if the
            // task stops partway.
            application.getPreferences().edit().putBoolean("pref_quick_downloaded", true).commit();
            TaskExecutor.execute(new QuickDownloadFileTask(this,downloadedFiles));
            // The task keeps its own reference to the list; clearing the field stops a second call
            // from dispatching the same files.
            downloadedFiles = null;
        }
    }

    /**
     * 通过gameId匹配待下载列表中的项并填充gameInfo，全部填充后依次发起下载
     * @param obj 游戏信息，包含base.gameId
     */
    public void resolveGameInfo(JSONObject obj) {
        // With no placeholders waiting, the incoming game is downloaded at once, using the gameId
        // read from its base section.
        if(pendingGameInfos == null || pendingGameInfos.size() == 0){
            Logger.debug("====fffff="+obj);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("gameInfo",obj);
                jsonObject.put("gameId",obj.getJSONObject("base").getInt("gameId"));
                sendDownloadRequest(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ;
        }
        try {
            JSONObject base = obj.getJSONObject("base");
            int gameId = base.getInt("gameId");
            Iterator iterator = pendingGameInfos.iterator();
            boolean hasUnfilledInfos = false;
            while (iterator.hasNext()){
                JSONObject pendingInfo = (JSONObject)iterator.next();
                // Every placeholder with this id gets the full game info, with its overrideChId
                // copied into the apk section.
                if(pendingInfo.has("gameId") && pendingInfo.getInt("gameId") == gameId){
                    GameInfoBuilder gameInfoBuilder = new GameInfoBuilder(obj);
                    String overrideChId = JsonUtils.getString(pendingInfo,"overrideChId");
                    gameInfoBuilder.getApkSection().put("overrideChId", (Object) overrideChId);
                    pendingInfo.put("gameInfo",gameInfoBuilder.getGameInfo().getJson());
                }else{
                    // Only non-matching entries are checked for emptiness, because matching ones
                    // are being filled right now.
                    JSONObject gameInfo = pendingInfo.getJSONObject("gameInfo");
                    if(gameInfo != null &&  gameInfo.length() == 0){
                        hasUnfilledInfos = true;
                    }
                }
            }
            // Downloads start only when no entry is still empty; e.g. with placeholders for 5 and
            // 7, data for 5 starts nothing, and data for 7 then starts both.
            if(!hasUnfilledInfos){
                // Runs from last to first, so the most recently added placeholder is requested
                // first.
                for(int i = pendingGameInfos.size() - 1;i > -1;i--){
                    JSONObject pendingInfo = (JSONObject)pendingGameInfos.get(i);
                    sendDownloadRequest(pendingInfo);
                }
                pendingGameInfos.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * obj must carry gameId, which is also used to tag the button stat; a JSONException is only
     * printed and no task starts.
     */
    public void sendDownloadRequest(JSONObject obj){
        try {
            JSONObject downloadArgs = BusinessUtil.buildDownloadArgs(obj,
                    StatBuilder.build(
                        "btn_down",
                        "xqy_gsxz",
                          "" + obj.getInt("gameId"),
                          ""
                    ));
            DownloadTasks.startTaskWithFlag(downloadArgs,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks only at direct children; subdirectories are logged but not descended into.
     */
    private void collectApkFiles(File rootDir){
        if(rootDir == null){
            return ;
        }
        try {
            File[] files = rootDir.listFiles();
            if(files != null && files.length > 0){
                for(File file : files){
                    if(file.isDirectory()){
                        Logger.debug("file>>>file.isDirectory()==="+file.getPath());
                    }else{
                        if(file.getName().startsWith(APK_PREFIX)){
                            //过滤_1_12345.apk请求过来的文件
                            String matchPartten = "^(.*)_(\\d)_(\\d+)(.apk)$";
                            boolean matchFile = Pattern.matches(matchPartten,file.getName());
                            if(matchFile){
                                String fileName = stripExtension(file.getName());
                                String[] fileArray = fileName.split("_");
                                if(fileArray != null && fileArray.length >= 3 && !isAlreadyCollected(file)){
                                    downloadedFiles.add(file) ;
                                }
                            }

                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch (Throwable t){
        }
    }

    /**
     * Files with the same name, the same parent path ignoring case, the same size and the same
     * modification time count as one, so repeated scans or case-variant folder paths do not add a
     * file twice.
     */
    private boolean isAlreadyCollected(File file){
        for(Object o : downloadedFiles){
            File f = (File)o;
            if(f.getName().equals(file.getName()) && f.getParent().equalsIgnoreCase(file.getParent())
                    && f.length() == file.length() && f.lastModified() == file.lastModified()){
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the tag to the shown string, so a second call adds it again; removeBrowserShown
     * drops every copy.
     */
    public static void markBrowserShown(int gameId){
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        String quickPending = application.getPreferences().getString("pref_key_from_notifictions_browser_showed","");
        quickPending = quickPending +buildGameIdTag(gameId);
        application.getPreferences().edit().putString("pref_key_from_notifictions_browser_showed",quickPending).commit();
    }
    public static boolean isBrowserShown(int gameId){
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        String quickPending = application.getPreferences().getString("pref_key_from_notifictions_browser_showed","");
        Logger.debug("isGameIdForQuickDownload-===3=="+quickPending);
        // A string of one character or less cannot contain a tag, which is at least three
        // characters.
        if(quickPending == null || quickPending.length() <= 1){
            return false;
        }
        return quickPending.contains(buildGameIdTag(gameId));
    }
    public static void removeBrowserShown(int gameId){
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        String quickPending = application.getPreferences().getString("pref_key_from_notifictions_browser_showed","");
        quickPending = quickPending.replace(buildGameIdTag(gameId),"");
        application.getPreferences().edit().putString("pref_key_from_notifictions_browser_showed",quickPending).commit();
        Logger.debug("isGameIdForQuickDownload-===2=="+application.getPreferences().getString("pref_key_from_notifictions_browser_showed",""));
    }


    public static boolean isBrowserPending(int gameId){
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        String quickPending = application.getPreferences().getString("pref_key_from_notifictions_browser","");
        Logger.debug("isGameIdForQuickDownload-===1=="+quickPending);
        if(quickPending == null || quickPending.length() <= 1){
            return false;
        }
        return quickPending.contains(buildGameIdTag(gameId));
    }
    /**
     * True only when this game's tag is at the front, which means it is the most recently added
     * pending game.
     */
    public static boolean isBrowserPendingFirst(int gameId){
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        String quickPending = application.getPreferences().getString("pref_key_from_notifictions_browser","");
        if(quickPending == null || quickPending.length() <= 1){
            return false;
        }
        return quickPending.startsWith(buildGameIdTag(gameId));
    }
    /**
     * Also clears the shown mark, so the game is dropped from both strings.
     */
    public static void removePendingBrowser(int gameId){
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        String quickPending = application.getPreferences().getString("pref_key_from_notifictions_browser","");
        quickPending = quickPending.replace(buildGameIdTag(gameId),"");
        application.getPreferences().edit().putString("pref_key_from_notifictions_browser",quickPending).commit();
        removeBrowserShown(gameId);
        Logger.debug("isGameIdForQuickDownload-===2=="+application.getPreferences().getString("pref_key_from_notifictions_browser",""));
    }
    /**
     * Wrapping the id in underscores keeps contains from matching inside a longer id: "_12_" is
     * not found in "_112_".
     */
    public static String buildGameIdTag(int gameId){
        return "_"+gameId+"_";
    }

    /**
     * e.g. "a_1_2.apk" becomes "a_1_2"; a name with no dot is returned unchanged.
     */
    public static String stripExtension (String str) {
        // Handle null case specially.
        if (str == null) return null;

        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.
        if (pos == -1) return str;

        // Otherwise return the string, up to the dot.
        if(pos > -1 && pos < str.length()){
            return str.substring(0, pos);
        }
        return str;
    }
    public void openGameDetail(QuickDownloadInfo args){
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        String cargo;
        Logger.debug("startMainActivity");
        // Only source type 1 queues a placeholder and opens the page; any other type does nothing
        // here.
        switch (args.sourceType){
            case 1: {//inner 获取游戏的详情参数，然后 下载游戏详情
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("gameId", args.gameId);
                    jsonObject.put("overrideChId", args.getChannelId());
                    jsonObject.put("gameInfo",new JSONObject());
                    pendingGameInfos.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cargo = "file://" + application.getHtmlDir() + "/game/detail.html?gameId=" + args.gameId;
                // The local detail-page URL carries the gameId and passes through URL mapping
                // before navigation.
                cargo = application.getUrlMapping().lookup(cargo);
                PageNavigator.openPageForQuickDownload(PageId.PAGE_ID_GAME_DETAIL, cargo);
                break;
            }
            default:
                break;
        }
    }

    public void enqueueQuickDownload(QuickDownloadInfo args){
        BrivoViaClientApplication application = BrivoViaClientApplication.instance();
        String quickPending = application.getPreferences().getString("pref_key_from_notifictions_browser","");
        // Puts the game first unless its tag is already present; clearing the shown mark lets the
        // page show it again, and the stat ends in 1 where the file task uses 0.
        if(!quickPending.contains(buildGameIdTag(args.gameId))){
            quickPending = buildGameIdTag(args.gameId) + quickPending ;
        }
        application.getPreferences().edit().putString("pref_key_from_notifictions_browser",quickPending).commit();
        removeBrowserShown(args.gameId);

        openGameDetail(args);

        StatReporter.getInstance().countStat("detail_game`xqy_gsxz`" + args.gameId + "`1");

    }
}
