/*
 * Snapshot of an installed package's label, paths, install times, version and flags, read from a
 * PackageInfo, plus a channel digest read from its APK file. Natural ordering is by
 * lastUpdateTime, newest first. The object can be written to a Parcel along with an optional
 * NewGamePkgInfo and a game id.
 */
package cn.brivovia.gamemanager.model.pojo;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

import java.io.File;

@SuppressLint("NewApi")
public class InstalledGameInfo implements Parcelable, Comparable {

    public String label;

    public String packageName;

    public String sourceDir;
    public String publicSourceDir;

    public long firstInstallTime;
    public long lastUpdateTime;

    public int versionCode;
    public String versionName;

    /**
     * Set by the PackageInfo constructor from the APK at sourceDir through
     * BusinessUtil.readChannelFromApk.
     */
    public String fileDigest;

    public int flags;

    public NewGamePkgInfo pkgInfo;

    /**
     * -1 until a caller assigns a game id.
     */
    public int gameId = -1;

    /**
     * Casts the argument, so comparing with anything other than an InstalledGameInfo throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByUpdateTime((InstalledGameInfo) another);
    }

    public InstalledGameInfo() {
    }

    /**
     * loadFromPackage must run first because it sets sourceDir, which the channel read opens.
     */
    public InstalledGameInfo(PackageInfo info) {
        loadFromPackage(info);
        fileDigest = BusinessUtil.readChannelFromApk(new File(sourceDir));
    }

    public void loadFromPackage(PackageInfo packageInfo) {
        // The label comes from the application singleton's PackageManager, not from one passed in
        // by the caller.
        label = packageInfo.applicationInfo.loadLabel(BrivoViaClientApplication.instance().getPackageManager()).toString();
        packageName = packageInfo.packageName;

        sourceDir = packageInfo.applicationInfo.sourceDir;
        publicSourceDir = packageInfo.applicationInfo.publicSourceDir;

        // Before API 9 PackageInfo has no install times, so the APK file's last-modified time
        // serves as both values.
        if (Build.VERSION.SDK_INT >= 9) {
            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
        } else {
            firstInstallTime = new File(sourceDir).lastModified();
            lastUpdateTime = firstInstallTime;
        }
        versionCode = packageInfo.versionCode;
        versionName = packageInfo.versionName;
        flags = packageInfo.applicationInfo.flags;
    }

    public int compareByUpdateTime(InstalledGameInfo anotherInfo) {
        // A later lastUpdateTime sorts first. Equal times return 0.
        return lastUpdateTime > anotherInfo.lastUpdateTime ? -1
                : (lastUpdateTime == anotherInfo.lastUpdateTime ? 0 : 1);
    }

    /**
     * Looks the package up again at call time; returns an empty string if it is no longer
     * installed.
     */
    public CharSequence getAppLabel(PackageManager packageManager) {
        try {
            ApplicationInfo info =
                    packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the package cannot be found.
     */
    public Drawable getAppIcon(PackageManager packageManager) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final Creator<InstalledGameInfo> CREATOR = new InstalledGameInfoCreator();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // pkgInfo goes first and may be null; the reading side must follow this exact order.
        dest.writeParcelable(pkgInfo, flags);
        dest.writeInt(gameId);
        dest.writeString(label);
        dest.writeString(fileDigest);
        dest.writeString(packageName);
        dest.writeString(sourceDir);
        dest.writeString(publicSourceDir);

        dest.writeLong(firstInstallTime);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeInt(this.flags);
    }
}
