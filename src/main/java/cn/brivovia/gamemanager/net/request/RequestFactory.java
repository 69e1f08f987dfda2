/*
 * Builds the Request objects for the app's server calls, with one static factory per operation.
 * Each factory creates a Request tagged with one of the private integer type codes, then stores
 * named parameters with put; the keys are either literals or static fields of the net.api classes.
 * Most factories also set a cache time of NET_CACHE_TIME and turn on setCacheIncludeParams. The
 * sync factories from 3801 to 4201 set no caching, while those from 4301 to 5101 also enable the
 * database cache. The class keeps no state, so its factories can be called in any order.
 */
package cn.brivovia.gamemanager.net.request;

import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;
import cn.brivovia.gamemanager.module.logging.Logger;
import cn.brivovia.gamemanager.net.api.CheckAppIsGame;
import cn.brivovia.gamemanager.net.api.CommentSubmit;
import cn.brivovia.gamemanager.net.api.FeedbackSubmit;
import cn.brivovia.gamemanager.net.api.GameIdForPkg;
import cn.brivovia.gamemanager.net.api.GameInfoObject;
import cn.brivovia.gamemanager.net.api.HtmlTemplateInfos;
import cn.brivovia.gamemanager.net.api.NewVersionInfos;
import cn.brivovia.gamemanager.net.api.ReportSubmit;
import cn.brivovia.gamemanager.net.api.SearchAutoComplete;
import cn.brivovia.gamemanager.net.api.SplashUpdateInfos;

/**
 * 服务器请求类
 */
public final class RequestFactory {

    /** 默认缓存时间 */
    private static final int NET_CACHE_TIME = 300;
    /**
     * Passed to setCacheIncludeParams by every factory that configures caching, except
     * createUrlRequest, which passes the literal true.
     */
    private static final boolean NET_CACHE_INCLUDE_PARAMS = true;

    /** gameIds */
    private static final int GET_GAME_INFOS_BY_GAME_IDS = 1001;
    /** gameIds, lastTime */
    private static final int GET_NEW_VERSION_INFO_BY_GAME_IDS = 1101;
    /** gameUpdateInfos */
    private static final int GET_NEW_VERSION_INFO_BY_APK_VC = 1201;
    /** appList */
    private static final int GET_FEATURED_GAMES_INFO_BY_GIFT = 1301;
    /** gameList,updateType */
    private static final int GET_UPDATE_RECOMMEND = 1401;
    /**
     * Type code for createKeyValueRequest, which sends the NewVersionInfos.apiVersion and
     * NewVersionInfos.vc parameters.
     */
    private static final int GET_NEASRBY_GAME = 1501;
    /** body */
    private static final int GET_VERIFY_INFO = 1601;
    /** resource */
    private static final int GET_SPLASH_UPDATE_INFO = 1701;
    /**
     * Type code for createEightFieldRequest, whose parameters use the CommentSubmit keys.
     */
    private static final int GET_GAME_SUBMIT = 1801;
    /** content email model */
    private static final int GET_FEEDBACK = 1901;
    /** gameId gameName gameVersion content model reportType uid tel email */
    private static final int GET_REPORT = 2001;
    /**
     * Type code for createAutoCompleteRequest, which sends one SearchAutoComplete.keyword
     * parameter.
     */
    private static final int GET_AUTO_COMPLETE = 2101;

    /**
     * Type code for createTemplateVersionRequest, whose only parameter is stored under
     * HtmlTemplateInfos.tv.
     */
    private static final int LINUX_MOBILE_LOG_MARKET = 2201;

    /**
     * Type code for createPairRequest, which sends GameInfoObject.key and GameInfoObject.params.
     */
    private static final int PC_GET_DATA_RELY = 2301;

    /**
     * Declared out of numeric order; this class uses it only in createPacketListRequest, with the
     * key datapkgInstallPaths.
     */
    private static final int GET_DATAPKG_PATHS = 2601;

    /**
     * Type code for getAssistantRequest, the only factory here with a fixed cache time other than
     * NET_CACHE_TIME.
     */
    private static final int GET_COPY_UNIT = 2401;

    /** columnId extReview orderBy page size */
    private static final int GET_COLUMN_INFO = 2501;

    /** imei imsi mac model */
    private static final int GET_BE_UPDATED_INFO = 3001;

    /**
     * Type code for createUrlRequest, whose caching depends on its cache argument.
     */
    private static final int GET_PACKAGE_PAGE = 3101;

    /**
     * Type code for createPackagePageRequest, which pages by package name.
     */
    private static final int GET_PACKAGE_RELATION = 3201;

    /** key params */
    private static final int GET_GAMEPKG_INFO = 3301;
    // 3401
    private static final int GET_OEMPKG_INFO = 3401;

    /**
     * Type code for createDeviceGameListRequest, which sends seven parameters.
     */
    private static final int GET_DEVICE_GAME_LIST = 3501;

    /**
     * Used by createListImeiRequest; it sends the same list, imei and systemversion keys as
     * GET_LIST_BY_IMEI_VERSION, and only the type code differs.
     */
    private static final int GET_LIST_2_IMEI = 3601;

    private static final int GET_LIST_BY_IMEI_VERSION = 3701;

    /**
     * Stores gameIds as one string without splitting or checking it; the cache settings come
     * first, then the parameter.
     */
    public static Request createGameIdsRequest(String gameIds) {
        Request request = new Request(GET_GAME_INFOS_BY_GAME_IDS);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("gameIds", gameIds);

        return request;
    }

    /**
     * Stores the app list under the key held in CheckAppIsGame.appListKey, not under a literal.
     */
    public static Request createAppInfoRequest(String appList) {
        Request request = new Request(GET_FEATURED_GAMES_INFO_BY_GIFT);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(CheckAppIsGame.appListKey, appList);

        return request;
    }

    /**
     * Builds a GET_UPDATE_RECOMMEND request; updateType is stored as an int beside the game list,
     * and both use GameIdForPkg keys.
     */
    public static Request createPagedRequest(String gameList, int updateType) {
        Request request = new Request(GET_UPDATE_RECOMMEND);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(GameIdForPkg.gameListKey, gameList);
        request.put(GameIdForPkg.updateTypeParam, updateType);
        return request;
    }

    /**
     * lastTime goes in as a long here, while createLastTimeRequest and createUpdatesSinceRequest
     * pass it as a String.
     */
    public static Request createGameUpdateRequest(String gameIds, long lastTime) {
        Request request = new Request(GET_NEW_VERSION_INFO_BY_GAME_IDS);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("gameIds", gameIds);
        request.put("lastTime", lastTime);

        return request;
    }

    /**
     * Sends the whole gameUpdateInfos string as one parameter, with the default caching.
     */
    public static Request createGameUpdateInfoRequest(String gameUpdateInfos) {
        Request request = new Request(GET_NEW_VERSION_INFO_BY_APK_VC);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("gameUpdateInfos", gameUpdateInfos);

        return request;
    }

    /**
     * Both values are strings stored under NewVersionInfos keys, with the default caching.
     */
    public static Request createKeyValueRequest(String apiVersion, String vc) {
        Request request = new Request(GET_NEASRBY_GAME);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(NewVersionInfos.apiVersion, apiVersion);
        request.put(NewVersionInfos.vc, vc);
        return request;
    }

    /**
     * Sends a single body string with the default caching.
     */
    public static Request createBodyRequest(String body) {
        Request request = new Request(GET_VERIFY_INFO);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("body", body);

        return request;
    }

    /**
     * Stores the one resource string under the SplashUpdateInfos.resource key.
     */
    public static Request createSingleFieldRequest(String resource) {
        Request request = new Request(GET_SPLASH_UPDATE_INFO);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(SplashUpdateInfos.resource, resource);
        return request;
    }

    public static Request createEightFieldRequest(String gameId, String comment,
                                                  String screenSize,
                                                  String model, String platformId, String uid, String nickname,
                                                  String commentSource) {
        Request request = new Request(GET_GAME_SUBMIT);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);

        // The eight strings go in under CommentSubmit keys in argument order, except that the
        // screenSize argument is stored under the CommentSubmit.gameVersion key.
        request.put(CommentSubmit.gameId, gameId);
        request.put(CommentSubmit.comment, comment);
        request.put(CommentSubmit.gameVersion, screenSize);
        request.put(CommentSubmit.model, model);
        request.put(CommentSubmit.platformId, platformId);
        request.put(CommentSubmit.uid, uid);
        request.put(CommentSubmit.nickname, nickname);
        request.put(CommentSubmit.commentSource, commentSource);

        return request;
    }

    /**
     * Builds a GET_FEEDBACK request whose three strings use FeedbackSubmit keys.
     */
    public static Request createThreeFieldRequest(String content, String email, String model) {

        Request request = new Request(GET_FEEDBACK);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(FeedbackSubmit.content, content);
        request.put(FeedbackSubmit.email, email);
        request.put(FeedbackSubmit.model, model);

        return request;
    }

    /**
     * Builds a GET_REPORT request; the nine strings go in under ReportSubmit keys in the same
     * order as the arguments.
     */
    public static Request createNineFieldRequest(String gameId, String gameName,
                                                 String gameVersion, String content, String model, String reportType,
                                                 String uid, String tel, String email) {
        Request request = new Request(GET_REPORT);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(ReportSubmit.gameId, gameId);
        request.put(ReportSubmit.gameName, gameName);
        request.put(ReportSubmit.gameVersion, gameVersion);
        request.put(ReportSubmit.content, content);
        request.put(ReportSubmit.model, model);
        request.put(ReportSubmit.reportType, reportType);
        request.put(ReportSubmit.uid, uid);
        request.put(ReportSubmit.tel, tel);
        request.put(ReportSubmit.email, email);

        return request;
    }

    /**
     * Sends one keyword with the default caching and parameters included.
     */
    public static Request createAutoCompleteRequest(String keyword) {
        Request request = new Request(GET_AUTO_COMPLETE);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(SearchAutoComplete.keyword, keyword);

        return request;
    }

    /**
     * Sends the tv string with the default caching.
     */
    public static Request createTemplateVersionRequest(String tv) {
        Request request = new Request(LINUX_MOBILE_LOG_MARKET);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(HtmlTemplateInfos.tv, tv);

        return request;
    }

    /**
     * Same shape as createKeyParamsRequest, but with type code 2301 and keys taken from
     * GameInfoObject.
     */
    public static Request createPairRequest(String key, String params) {
        Request request = new Request(PC_GET_DATA_RELY);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put(GameInfoObject.key, key);
        request.put(GameInfoObject.params, params);

        return request;
    }

    /**
     * columnId, extReview, page and size go in as ints and orderBy as a string; page and size are
     * passed through without range checks.
     */
    public static Request createColumnRequest(int columnId, int extReview, String orderBy, int page, int size) {
        Request request = new Request(GET_COLUMN_INFO);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("columnId", columnId);
        request.put("extReview", extReview);
        request.put("orderBy", orderBy);
        request.put("page", page);
        request.put("size", size);
        return request;
    }

    public static Request getAssistantRequest(String apk) {
        Request request = new Request(GET_COPY_UNIT);

        // Uses 3600 instead of NET_CACHE_TIME, twelve times the default of 300, and still includes
        // the parameters.
        request.setCacheTime(3600);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("apk", apk);

        return request;
    }

    /**
     * Sends the install paths as one string under datapkgInstallPaths.
     */
    public static Request createPacketListRequest(String paths) {
        Request request = new Request(GET_DATAPKG_PATHS);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("datapkgInstallPaths", paths);

        return request;
    }

    /**
     * Stores all four device values as strings under literal keys, with the default caching.
     */
    public static Request createDeviceInfoRequest(String imei, String imsi, String mac, String model) {
        Request request = new Request(GET_BE_UPDATED_INFO);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("imei", imei);
        request.put("imsi", imsi);
        request.put("mac", mac);
        request.put("model", model);
        return request;
    }

    /**
     * Unlike the other factories, it lets the caller decide caching: the cache argument both
     * drives the cache settings and is sent as a parameter.
     */
    public static Request createUrlRequest(String url, String data, String page, String service, int cache) {
        Request request = new Request(GET_PACKAGE_PAGE);
        // Logs the URL and the requested cache time before any setting is applied.
        Logger.debug("URL: " + url);
        Logger.debug("CACHE_TIME: " + cache);

        // Caching only turns on for a positive value: cache 600 sets time 600, includes parameters
        // and enables the database cache, while 0 or a negative value calls none of these setters.
        if (cache > 0) {
            request.setCacheTime(cache);
            request.setCacheIncludeParams(true);
            request.setDbCache(true);
        }

        request.put("url", url);
        request.put("data", data);
        request.put("page", page);
        request.put("service", service);
        // cache is stored whatever its value, so a zero or negative value still reaches the
        // request even though no caching was configured.
        request.put("cache", cache);

        return request;
    }

    /**
     * Pages related packages by pkgName; page and size go in as ints with no range checks.
     */
    public static Request createPackagePageRequest(String pkgName, int page, int size) {
        Request request = new Request(GET_PACKAGE_RELATION);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("pkgName", pkgName);
        request.put("page", page);
        request.put("size", size);

        return request;
    }

    /**
     * Same shape as createPairRequest, but with type code 3301 and the literal keys key and
     * params.
     */
    public static Request createKeyParamsRequest(String key, String params) {
        Request request = new Request(GET_GAMEPKG_INFO);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("key", key);
        request.put("params", params);

        return request;
    }

    /**
     * lastTime is a String here, stored beside imei, with the default caching.
     */
    public static Request createLastTimeRequest(String lastTime, String imei) {
        Request request = new Request(GET_OEMPKG_INFO);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("lastTime", lastTime);
        request.put("imei", imei);

        return request;
    }

    /**
     * systemVersion is stored under the lowercase key systemversion, and hasIMEI as an int flag
     * beside imei.
     */
    public static Request createDeviceGameListRequest(String gameList, int hasIMEI, long lastTime, String imei,
                                                      String model, int systemVersion, String network) {

        Request request = new Request(GET_DEVICE_GAME_LIST);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("gameList", gameList);
        request.put("hasIMEI", hasIMEI);
        request.put("lastTime", lastTime);
        request.put("imei", imei);
        request.put("model", model);
        request.put("systemversion", systemVersion);
        request.put("network", network);
        return request;
    }

    /**
     * Differs from createListImeiVersionRequest only by its type code, 3601.
     */
    public static Request createListImeiRequest(String list, String imei, int systemVersion) {

        Request request = new Request(GET_LIST_2_IMEI);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("list", list);
        request.put("imei", imei);
        request.put("systemversion", systemVersion);
        return request;
    }

    /**
     * Same three keys as createListImeiRequest, with type code 3701.
     */
    public static Request createListImeiVersionRequest(String list, String imei, int systemVersion) {

        Request request = new Request(GET_LIST_BY_IMEI_VERSION);

        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.put("list", list);
        request.put("imei", imei);
        request.put("systemversion", systemVersion);
        return request;
    }

    /**
     * The sync type codes are declared after earlier factories use them; as compile-time
     * constants, where they are declared does not matter.
     */
    private static final int GET_SYNC_SCENE                        = 3801;
    private static final int GET_SYNC_CONTENT 		               = 3901;
    private static final int GET_SYNC_IMIEI 		               = 4001;
    private static final int GET_SYNC_SCENE_DETAIL 		       = 4101;
    private static final int GET_SYNC_SCENES 		               = 4201;
    private static final int GET_SYNC_POLL 		                   = 4301;
    private static final int GET_SYNC_SYNCBYIMEIANDCONTENTMAP 	   = 4401;
    private static final int GET_SYNC_QUERYBYCONTENTS 	           = 4501;
    private static final int GET_SYNC_CHECKNEWCONTENT 	           = 4601;
    private static final int GET_SYNC_FETCHBYCONTENTS 	           = 4701;
    private static final int GET_SYNC_REPORTSTATUS 	               = 4801;
    private static final int GET_SYNC_UPLOADATTACHMENT 	           = 4901;
    private static final int GET_SYNC_SUBMITCONTENT 	           = 5001;
    private static final int GET_SYNC_UPDATESSINCE 	               = 5101;
    
    /**
     * This factory and the next four, through createScenesRequest, set no cache time,
     * include-params flag or database cache, unlike the rest of the class.
     */
    public static Request createSceneRequest(String sceneId) {
        Request request = new Request(GET_SYNC_SCENE);
        request.put("sceneId", sceneId);
        return request;
    }
    
    /**
     * Sends sceneId, content and imei with no caching configured.
     */
    public static Request createSceneContentRequest(String sceneId, String content, String imei) {
        Request request = new Request(GET_SYNC_CONTENT);
        request.put("sceneId", sceneId);
        request.put("content", content);
        request.put("imei", imei);
        return request;
    }
    
    public static Request createSceneImeiRequest(String sceneId, String imei) {
        Request request = new Request(GET_SYNC_IMIEI);
        request.put("sceneId", sceneId);
        request.put("imei", imei);
        return request;
    }
    
    public static Request createSceneDetailRequest(String sceneId, String imei) {
        Request request = new Request(GET_SYNC_SCENE_DETAIL);
        request.put("sceneId", sceneId);
        request.put("imei", imei);
        return request;
    }
    
    /**
     * sceneIds is one string holding several ids, passed through unchanged.
     */
    public static Request createScenesRequest(String sceneIds, String imei) {
        Request request = new Request(GET_SYNC_SCENES);
        request.put("sceneIds", sceneIds);
        request.put("imei", imei);
        return request;
    }
    
    /**
     * Takes no parameters, so every call builds an equivalent request; it uses the default cache
     * time, includes parameters and enables the database cache.
     */
    public static Request createPollRequest() {
        Request request = new Request(GET_SYNC_POLL);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        return request;
    }
    
    /**
     * Follows the same pattern as createPollRequest with a different type code, as do the
     * factories down to createSubmitRequest.
     */
    public static Request createSyncRequest() {
        Request request = new Request(GET_SYNC_SYNCBYIMEIANDCONTENTMAP);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        return request;
    }
    
    public static Request createQueryRequest() {
        Request request = new Request(GET_SYNC_QUERYBYCONTENTS);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        return request;
    }
    
    public static Request createCheckRequest() {
        Request request = new Request(GET_SYNC_CHECKNEWCONTENT);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        return request;
    }
    
    public static Request createFetchRequest() {
        Request request = new Request(GET_SYNC_FETCHBYCONTENTS);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        return request;
    }
    
    public static Request createReportRequest() {
        Request request = new Request(GET_SYNC_REPORTSTATUS);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        return request;
    }
    
    public static Request createUploadRequest() {
        Request request = new Request(GET_SYNC_UPLOADATTACHMENT);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        return request;
    }
    
    public static Request createSubmitRequest() {
        Request request = new Request(GET_SYNC_SUBMITCONTENT);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        return request;
    }
    
    /**
     * The only database-cached sync factory that carries a parameter; lastTime is passed as a
     * String.
     */
    public static Request createUpdatesSinceRequest(String lastTime) {
        Request request = new Request(GET_SYNC_UPDATESSINCE);
        request.setCacheTime(NET_CACHE_TIME);
        request.setCacheIncludeParams(NET_CACHE_INCLUDE_PARAMS);
        request.setDbCache(true);
        request.put("lastTime", lastTime);
        return request;
    }
}
