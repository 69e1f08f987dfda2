/*
 * Reads an APK archive on storage into a ToastDisplayInfo holding its icon, label, package name,
 * version, install state, size and path. parseApk reaches hidden framework classes by reflection.
 * PackageParser yields the ApplicationInfo, and an AssetManager pointed at the archive backs a
 * Resources instance used for the icon and label. getInstallState compares the archive's version
 * code with an installed package of the same name. Any exception during parsing makes the result
 * null.
 */
package cn.brivovia.gamemanager.biz.spacemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.model.pojo.ToastDisplayInfo;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ApkParser {

    /**
     * 获取安装包信息
     */
    public static ToastDisplayInfo parseApk(Context context, String archiveFilePath) {
        ToastDisplayInfo instance = null;
        File file = new File(archiveFilePath);
        // Missing files and names not ending in .apk, in any letter case, return null without
        // parsing.
        if (file.exists() && archiveFilePath.toLowerCase().endsWith(".apk")) {
            try {
                Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
                // PackageParser is not public API, so its constructor and parsePackage are looked
                // up by name and signature. If the platform lacks them, the exception is caught
                // and the result is null.
                Object packageParser = packageParserClass.getConstructor(String.class).newInstance(archiveFilePath);

                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();

                Object packageObj = packageParserClass.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, Integer.TYPE}).invoke(packageParser, new File(archiveFilePath), archiveFilePath, metrics, 0);
                if (packageObj == null) {
                    return null;
                } else {
                    Field appinfo = packageObj.getClass().getDeclaredField("applicationInfo");
                    if (appinfo.get(packageObj) == null) {
                        return null;
                    }
                    ApplicationInfo applicationInfo = (ApplicationInfo) appinfo.get(packageObj);
                    Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
                    // A fresh AssetManager with the archive added through addAssetPath lets a
                    // Resources instance resolve the ids declared inside the APK.
                    Object assetMag = assetMagCls.newInstance();
                    Method assetMagPathMethod = assetMagCls.getDeclaredMethod("addAssetPath", new Class[]{String.class});
                    assetMagPathMethod.invoke(assetMag, archiveFilePath);
                    Resources res = context.getResources();
                    Class<Resources> resClass = Resources.class;
                    // Built with the device's current display metrics and configuration, so
                    // drawables and strings resolve for this screen and locale.
                    Constructor<Resources> declaredConstructor = resClass.getConstructor(assetMag.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration().getClass());

                    Resources newRes = declaredConstructor.newInstance(assetMag, res.getDisplayMetrics(), res.getConfiguration());
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
                    // 获取apk名称
                    instance = new ToastDisplayInfo();
                    if (applicationInfo == null) {
                        return null;
                    }
                    Drawable icon = null;
                    // An icon id of 0, or a failed lookup, falls back to R.drawable.icon read
                    // through the same Resources.
                    if (applicationInfo.icon != 0) {
                        try {
                            icon = newRes.getDrawable(applicationInfo.icon);
                        } catch (Throwable e) {
                            icon = newRes.getDrawable(R.drawable.icon);
                        }
                    } else {
                        icon = newRes.getDrawable(R.drawable.icon);
                    }
                    instance.setIcon(icon);
                    String title = null;
                    if (applicationInfo.labelRes != 0) {
                        title = (String) newRes.getText(applicationInfo.labelRes);
                    } else {
                        title = applicationInfo.loadLabel(packageManager).toString();
                        // Falls back to the file name without its last extension. Example:
                        // Foo.Game.apk gives Foo.Game, and setTitle below appends .apk again.
                        if (title == null || "".equals(title)) {
                            title = file.getName();
                            title = title.substring(0, title.lastIndexOf("."));
                        }
                    }
                    instance.setTitle(title + ".apk");
                    instance.setSummary(applicationInfo.packageName);
                    // Version and install state are set only when PackageManager can read the
                    // archive; a state of 2 leaves visibility unchanged.
                    if (packageInfo != null) {
                        instance.setSubTitle(packageInfo.versionName);
                        instance.setCount(packageInfo.versionCode);
                        instance.setPriority(getInstallState(packageManager, instance.summary, instance.getCount()));
                        if (0 == instance.getPriority()) {
                            instance.setVisible(true);
                        } else if (1 == instance.getPriority()) {
                            instance.setVisible(false);
                        }
                    }

                    // Size is the archive length in bytes. The path is kept so the APK can be
                    // parsed again later, as ApkListAdapter does for icons.
                    instance.setTime(file.length());
                    instance.setLabel(archiveFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                instance = null;
            } finally {
                // Runs on every exit from the try, including the early null returns.
                System.gc();
            }
        }
        return instance;
    }

    /**
     * 判断apk是否已经安装了,通过判断apk的包名和版本与已经安装的正式的apk的包名和版本对比
     *
     * @return int: 0 ,已经安装，不用更新，可以卸载该应用
     * int:1，未安装
     * int:2,已经安装，有更新版本
     */
    public static int getInstallState(PackageManager packageManager, String pkgName, int vercode) {
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            String packageInfoName = packageInfo.packageName;
            int versionCode = packageInfo.versionCode;
            // The first package with the same name decides. Example: with installed code 5, an
            // archive with code 7 gives 2, and code 5 or 3 gives 0, since a lower archive version
            // falls through to the same result as an equal one.
            if (pkgName.equals(packageInfoName)) {
                Logger.debug("getApkStateInOS>>>>" + pkgName + "," + packageInfoName);
                if (vercode == versionCode) {
                    Logger.info("\u5df2\u7ecf\u5b89\u88c5\uff0c\u4e0d\u7528\u66f4\u65b0\uff0c\u53ef\u4ee5\u5378\u8f7d\u8be5\u5e94\u7528");
                    return 0;
                } else if (vercode > versionCode) {
                    Logger.info("\u5df2\u7ecf\u5b89\u88c5\uff0c\u6709\u66f4\u65b0");
                    return 2;
                } else {
                    Logger.info("\u5df2\u7ecf\u5b89\u88c5\uff0c\u7248\u672c\u6bd4\u5df2\u5b89\u88c5\u7684\u4f4e");
                }
                return 0;
            }
        }
        Logger.info("\u672a\u5b89\u88c5\u8be5\u5e94\u7528\uff0c\u53ef\u4ee5\u5b89\u88c5");
        // Reached only when no listed package has this name.
        return 1;
    }

}
