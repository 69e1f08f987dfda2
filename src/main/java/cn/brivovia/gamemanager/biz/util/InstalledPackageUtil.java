/*
 * Builds a JSON report of installed non-system packages, keyed by package name, with each entry's
 * version code, game id and channel string. It skips that work when the installed-package list is
 * unchanged. getInstalledPackageList reads the known games from preferences and joins the sorted
 * package names into a signature. It compares the signature's hashCode with a stored value and
 * builds entries only on a mismatch. The other helpers return this app's version name and code,
 * and a lazily built list of system package names.
 */
package cn.brivovia.gamemanager.biz.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.upgrade.UpgradeAppManager;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已安装包的包信息获取
 */
public class InstalledPackageUtil {

    /**
     * The list is built on the first call, and the same mutable list is returned every time, so
     * one caller's changes are seen by later callers.
     */
    public static ArrayList getSystemPackages() {
        if (systemPackages == null) {
            systemPackages = new ArrayList(Arrays.asList(new String[]{
                    "android",
                    "com.android.mms",
                    "com.android.phone"
            }));
        }

        return systemPackages;
    }

    /**
     * Returns a pair: index 0 is the JSON report, and index 1 is the joined package names (not
     * their hash). Index 1 is null when no known games are stored or when an exception was caught.
     * With pref_game_id_info unset, the default {} has length 0, so the result is {"{}", null} and
     * no packages are scanned.
     */
    public static String[] getInstalledPackageList() {
        JSONObject jsonObject = new JSONObject();
        try {
            BrivoViaClientApplication application = BrivoViaClientApplication.instance();
            String gameIdInfo = application.getPreferences().getString("pref_game_id_info", "{}");
            JSONObject gameInfoJsonCollection = new JSONObject(gameIdInfo);
            if (gameInfoJsonCollection.length() == 0) {
                return new String[]{gameInfoJsonCollection.toString(), null};
            }
            Logger.debug("notify===gameInfoJsonCollection>>>>" + gameInfoJsonCollection.toString() + ",gameInfoJsonCollection.length()=" + gameInfoJsonCollection.length());
            List<PackageInfo> pkgList = application.getPackageManager().getInstalledPackages(0);
            // Sorting by package name makes the signature independent of the order in which
            // PackageManager returns packages.
            Collections.sort(pkgList, new PackageInfoComparator());
            StringBuilder sb = new StringBuilder();
            String selfPackageName = application.getPackageName();
            PackageInfo selfPkgInfo = null;
            for (PackageInfo packageInfo : pkgList) {
                String packageName = packageInfo.packageName;
                // This app is left out of both the signature and the report. Names are joined with
                // no separator.
                if (!selfPackageName.equals(packageName)) {
                    sb.append(packageName);
                } else {
                    selfPkgInfo = packageInfo;
                }
            }
            if (selfPkgInfo != null) {
                pkgList.remove(selfPkgInfo);
            }
            String applist_hashcode2 = sb.toString();
            int applist_hashcode1 = application.getPreferences().getInt("pre_key_app_list_hashcode", 0);
            Logger.debug("applist_hashcode1>>>>" + applist_hashcode1);
            // A stored value of 0 counts as no prior hash, and this method only reads that key.
            // When the stored hash equals the current one, the report is the empty object {},
            // returned together with the signature.
            if (applist_hashcode1 != 0) {
                int hashcode2 = applist_hashcode2.hashCode();
                Logger.debug("applist_hashcode2>>>>" + applist_hashcode2);
                if (hashcode2 == applist_hashcode1) {
                    return new String[]{jsonObject.toString(), applist_hashcode2};
                }
            }
            UpgradeAppManager uam = BrivoViaClientApplication.instance().getUpgradeAppManager();
            Map<String, InstalledGameInfo> knownGamesInfo = null;
            if (uam != null) {
                knownGamesInfo = uam.getInstalledGames();
            }
            for (Iterator<PackageInfo> justData = pkgList.iterator(); justData.hasNext();) {
                PackageInfo packageInfo = justData.next();
                // System-flagged apps and names with any of these three prefixes get no entry.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                        || packageInfo.packageName.startsWith("com.google") 
                        || packageInfo.packageName.startsWith("com.android")
                        || packageInfo.packageName.startsWith("com.miui")) {
                    continue;
                }
                JSONObject gobj = new JSONObject();
                String ch = null;
                gobj.put("pkgName", packageInfo.packageName);
                gobj.put("versionCode", packageInfo.versionCode);
                if (knownGamesInfo != null) {
                    InstalledGameInfo igi = knownGamesInfo.get(packageInfo.packageName);
                    if (igi != null) {
                        ch = igi.fileDigest;
                    }
                }
                // A package listed in the known-games JSON gets its game_id. If UpgradeAppManager
                // has no digest for it, its channel is read from the APK at sourceDir. Any other
                // package gets gameid 0 and, without a digest, an empty channel.
                if (gameInfoJsonCollection.has(packageInfo.packageName)) {
                    JSONObject game = gameInfoJsonCollection.getJSONObject(packageInfo.packageName);
                    int gameId = game.getInt("game_id");
                    gobj.put("gameid", gameId);
                    if (ch == null) {
                        ch = BusinessUtil.readChannelFromApk(new File(packageInfo.applicationInfo.sourceDir));
                    }
                } else {
                    if (ch == null) {
                        ch = "";
                    }
                    gobj.put("gameid", 0);
                }
                gobj.put("ch", ch);
                jsonObject.put(packageInfo.packageName, gobj);
            }
            return new String[]{jsonObject.toString(), applist_hashcode2};
        } catch (Exception e) {
            Logger.error("getPackageList exception " + e);
        }
        return new String[]{jsonObject.toString(), null};
    }

    /**
     * Any exception yields null instead of propagating.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Works like getVersionName, but returns the integer versionCode as a decimal string, so 42
     * becomes "42".
     */
    public static String getVersionCode(Context context) {
        String versionCode = null;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = String.valueOf(pkgInfo.versionCode);
        } catch (Exception e) {
        }
        return versionCode;
    }

    private static ArrayList systemPackages = null;

}
