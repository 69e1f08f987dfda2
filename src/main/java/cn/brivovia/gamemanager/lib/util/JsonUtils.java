package cn.brivovia.gamemanager.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.sync.ProgressListener;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.lib.datadroid.util.DeviceIdUtil;
import cn.brivovia.gamemanager.model.pojo.InstalledGameInfo;
import cn.brivovia.gamemanager.module.download.DownloadTasks;
import cn.brivovia.gamemanager.module.message.MessagePair;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Static helpers used across the client: JSON access, text and number formatting, files and
 * streams, storage and device facts, and small view helpers.
 */
public final class JsonUtils {

    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;
    /** Free space kept in reserve when checking room for a download. */
    private static final long RESERVED_SPACE = 10 * MB;
    /** Download speed assumed when estimating a download's time, bytes per second. */
    private static final long ASSUMED_SPEED = 100 * KB;
    private static final long UPDATE_INTERVAL = 24L * 60 * 60 * 1000;
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final AtomicLong idSeq = new AtomicLong(System.currentTimeMillis());
    private static final Random rand = new Random();

    private JsonUtils() {
    }

    /* ---------- JSON ---------- */

    public static JSONObject parse(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject parseJson(String json) {
        return parse(json);
    }

    public static JSONObject parseJSONObject(String json) {
        return parse(json);
    }

    public static Object opt(JSONObject json, String key) {
        return json == null ? null : json.opt(key);
    }

    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String def) {
        return json == null || json.isNull(key) ? def : json.optString(key, def);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static long optLong(JSONObject json, String key) {
        return optLong(json, key, 0L);
    }

    public static long optLong(JSONObject json, String key, long def) {
        return json == null ? def : json.optLong(key, def);
    }

    public static boolean optBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        return optJSONObject(json, key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject optJSONObjectAt(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String def) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInt(JSONObject json, String key, int def) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static long getLong(JSONObject json, String key) {
        try {
            return json.getLong(key);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean getBoolean(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        try {
            return json.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        try {
            return json.getJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJSONObjectAt(JSONArray array, int index) {
        try {
            return array.getJSONObject(index);
        } catch (Exception e) {
            return null;
        }
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putInt(JSONObject json, String key, int value) {
        put(json, key, Integer.valueOf(value));
    }

    /* ---------- text ---------- */

    public static StringBuilder obtainStringBuilder() {
        return new StringBuilder(128);
    }

    public static StringBuilder newStringBuilder() {
        return obtainStringBuilder();
    }

    /** Doubles single quotes, for a value put between quotes in SQL text. */
    public static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String safeString(String value) {
        return value == null ? "" : value;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** Hex MD5 of the text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String buildCacheKey(int id, String text) {
        return id + "_" + md5(text == null ? "" : text);
    }

    public static long generateId() {
        return idSeq.incrementAndGet();
    }

    /** A random value in [0, bound). */
    public static Long random(Integer bound) {
        return Long.valueOf(bound == null || bound <= 0 ? 0 : rand.nextInt(bound));
    }

    public static Integer toInteger(long value) {
        return Integer.valueOf((int) value);
    }

    /* ---------- numbers and times ---------- */

    /** Size as "850B", "12.3K", "12.3M" or "1.2G". */
    public static String formatFileSize(long size) {
        if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            return String.format(Locale.US, "%.1fK", size / (double) KB);
        } else if (size < GB) {
            return String.format(Locale.US, "%.1fM", size / (double) MB);
        }
        return String.format(Locale.US, "%.1fG", size / (double) GB);
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    /** Size in megabytes with two decimals, for stats. */
    public static String formatStatSize(long size) {
        return String.format(Locale.US, "%.2f", size / (double) MB);
    }

    /** Percent of done in total, 0..100. */
    public static int percent(long done, long total) {
        return total <= 0 ? 0 : (int) (done * 100 / total);
    }

    public static int getPercent(long done, long total) {
        return percent(done, total);
    }

    public static double calcProgress(long done, long total) {
        return total <= 0 ? 0D : done * 100D / total;
    }

    public static double calcProgressRatio(long done, long total) {
        return calcProgress(done, total);
    }

    public static double calculatePercent(long done, long total) {
        return calcProgress(done, total);
    }

    /** "42.5%". */
    public static String formatPercent(double percent) {
        return String.format(Locale.US, "%.1f%%", percent);
    }

    public static String formatProgress(double percent) {
        return formatPercent(percent);
    }

    public static String format(double value) {
        return String.format(Locale.US, "%.1f%%", value);
    }

    /** Seconds as "1小时2分", "2分5秒" or "5秒". */
    public static String formatDuration(int seconds) {
        if (seconds >= 3600) {
            return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分";
        } else if (seconds >= 60) {
            return seconds / 60 + "分" + seconds % 60 + "秒";
        }
        return seconds + "秒";
    }

    /** Milliseconds as a duration ("2分5秒"). */
    public static String formatTime(int millis) {
        return formatDuration(millis / 1000);
    }

    /** Clock time "HH:mm" of the moment. */
    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timeMillis));
    }

    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
    }

    public static String formatMinutes(int seconds) {
        return seconds / 60 + "分钟";
    }

    public static String formatSeconds(Double seconds) {
        return seconds.intValue() + "秒";
    }

    /** Seconds a download of the size takes at the assumed speed. */
    public static double estimateDownloadTime(long size) {
        return size / (double) ASSUMED_SPEED;
    }

    public static boolean isToday(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether less than a day has passed since the time. */
    public static boolean isWithinUpdateInterval(long lastTime) {
        return System.currentTimeMillis() - lastTime < UPDATE_INTERVAL;
    }

    /* ---------- streams and files ---------- */

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void releaseEntity(HttpEntity entity) {
        if (entity != null) {
            try {
                EntityUtils.consume(entity);
            } catch (IOException ignored) {
            }
        }
    }

    /** The first line of the stream as a number; 0 if there is none. */
    public static int readVersion(InputStream in) throws IOException {
        String line = new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
        return line == null ? 0 : Integer.parseInt(line.trim());
    }

    public static int readValue(InputStream in) {
        try {
            return readVersion(in);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Extracts the zip archive read from the stream into the directory (the template tree). */
    public static void writeStreamToFile(InputStream in, File destDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File out = new File(destDir, entry.getName());
            if (!out.getCanonicalPath().startsWith(destDir.getCanonicalPath())) {
                throw new IOException("bad entry " + entry.getName());
            }
            if (entry.isDirectory()) {
                out.mkdirs();
            } else {
                out.getParentFile().mkdirs();
                saveStream(zis, out);
            }
            zis.closeEntry();
        }
    }

    private static void saveStream(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            copy(in, out);
        } finally {
            closeQuietly(out);
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /** Copies a file; false if it could not be read or written. */
    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            File dest = new File(to);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            saveStream(in, dest);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyFile(File from, String to) {
        return copyFile(from.getAbsolutePath(), to);
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes the file, or the directory with all it holds (itself too if deleteSelf). */
    public static long delete(File file, boolean deleteSelf) {
        long freed = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    freed += delete(child, true);
                }
            }
        } else {
            freed = file.length();
        }
        if (deleteSelf) {
            file.delete();
        }
        return freed;
    }

    /** Empties the directory; returns the bytes freed. */
    public static long clearDirectory(File dir, boolean deleteSelf) {
        return delete(dir, deleteSelf);
    }

    /** Deletes the copy of an icon kept under the common images directory. */
    public static void removeCachedIcon(String iconUrl) {
        if (iconUrl == null) {
            return;
        }
        String path = URI.create(iconUrl).getPath();
        int index = path == null ? -1 : path.lastIndexOf('/');
        if (index >= 0) {
            new File(BusinessUtil.getCommonImagesDir(BrivoViaClientApplication.instance()), path.substring(index)).delete();
        }
    }

    /** Name of the top-level entry of a data package archive; null if it can't be read. */
    public static String getDataPackageName(String archivePath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(archivePath);
            java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
            if (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                int slash = name.indexOf('/');
                return slash > 0 ? name.substring(0, slash) : name;
            }
        } catch (IOException ignored) {
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /** Extracts the archive into the directory, reporting progress (0..100) to the listener. */
    public static void unzip(String archivePath, File destDir, ProgressListener listener) {
        File archive = new File(archivePath);
        long total = archive.length();
        long done = 0;
        ZipInputStream zis = null;
        listener.onStart();
        try {
            zis = new ZipInputStream(new FileInputStream(archive));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(destDir.getCanonicalPath())) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    saveStream(zis, out);
                    done += entry.getCompressedSize() > 0 ? entry.getCompressedSize() : 0;
                    listener.onProgress(total <= 0 ? 100D : Math.min(100D, done * 100D / total));
                }
                zis.closeEntry();
            }
            listener.onComplete();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onCancel();
        } finally {
            closeQuietly(zis);
        }
    }

    public static void setDataFromRaw(Resources res, MediaPlayer player, int rawId) throws IOException {
        AssetFileDescriptor afd = res.openRawResourceFd(rawId);
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
    }

    /* ---------- storage ---------- */

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** {used bytes, total bytes} of the file system holding the path; null if unreadable. */
    private static MessagePair usage(File path) {
        if (path == null) {
            return null;
        }
        try {
            StatFs fs = new StatFs(path.getPath());
            long total = fs.getTotalBytes();
            return new MessagePair(Long.valueOf(total - fs.getAvailableBytes()), Long.valueOf(total));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static MessagePair getSdCardSize() {
        return isSdCardMounted() ? usage(Environment.getExternalStorageDirectory()) : null;
    }

    public static MessagePair getInternalSize() {
        return usage(Environment.getDataDirectory());
    }

    /** {used, total} of the storage downloads and data packages go to. */
    public static MessagePair getStorageSize() {
        return isSdCardMounted() ? getSdCardSize() : getInternalSize();
    }

    private static long available(File path) {
        try {
            return new StatFs(path.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    private static long total(File path) {
        try {
            return new StatFs(path.getPath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    public static boolean hasEnoughSpace(long size) {
        File dir = isSdCardMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return available(dir) > size + RESERVED_SPACE;
    }

    public static long getStorageExternal() {
        return isSdCardMounted() ? total(Environment.getExternalStorageDirectory()) : 0L;
    }

    public static long getStorageInternal() {
        return total(Environment.getDataDirectory());
    }

    public static long getStorageTotal() {
        return getStorageInternal() + getStorageExternal();
    }

    /* ---------- device ---------- */

    public static String getDeviceKey(Context context) {
        return DeviceIdUtil.getDeviceId(context);
    }

    public static long getRamTotal() {
        ActivityManager am = (ActivityManager) BrivoViaClientApplication.instance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Maximum CPU frequency in kHz; 0 if the system does not tell. */
    public static long getCpuFreq() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            return line == null ? 0L : Long.parseLong(line.trim());
        } catch (Exception e) {
            return 0L;
        } finally {
            closeQuietly(reader);
        }
    }

    /** Signature of the package in the apk file, as text; null if it can't be read. */
    public static String getSignature(String apkPath) {
        PackageManager pm = BrivoViaClientApplication.instance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        return info.signatures[0].toCharsString();
    }

    /** The installed games, each in a holder. */
    public static List<InstalledGameHolder> getInstalledGames() {
        Map games = BrivoViaClientApplication.instance().getInstalledGameManager().getInstalledGames();
        List<InstalledGameHolder> list = new ArrayList<InstalledGameHolder>();
        if (games != null) {
            for (Object info : games.values()) {
                list.add(new InstalledGameHolder((InstalledGameInfo) info));
            }
        }
        return list;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo s : services) {
                if (s.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.processName.equals(packageName)
                        && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the download service has work to resume. */
    public static boolean shouldStartDownloadService() {
        return DownloadTasks.hasActiveTasks();
    }

    /* ---------- screen and views ---------- */

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** "widthxheight" in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static boolean isLandscape(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels > dm.heightPixels;
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        hideSoftInput(context, windowToken);
    }

    /** Slide-in from the bottom, for edit panels. */
    public static Animation createShowAnimation() {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(200);
        return a;
    }

    public static Animation getShowAnimation() {
        return createShowAnimation();
    }

    /** Slide-out to the bottom, for edit panels. */
    public static Animation getHideAnimation() {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        a.setDuration(200);
        return a;
    }
}
