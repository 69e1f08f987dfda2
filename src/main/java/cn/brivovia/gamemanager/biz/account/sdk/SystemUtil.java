/*
 * Helpers built on SessionState's app context and main handler: toasts posted to the main thread,
 * asset access and free-space checks. Free space is computed in MB from StatFs block counts. Both
 * space checks demand strictly more than the requested size.
 */
package cn.brivovia.gamemanager.biz.account.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.biz.account.model.SessionState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SystemUtil {


    /**
     * Defaults to the ERROR style, the exclamation icon.
     */
    public static void showToast(String tip) {
        showToast(tip, ToastStatus.ERROR);
    }

    /**
     * 显示toast
     * @param tip  显示内容
     */
    public static void showToast(String tip, ToastStatus status) {
        int iconId = R.drawable.toast_icon_sigh;
        switch (status) {
        case SUCCESS:
            iconId = R.drawable.toast_icon_tick;
            break;
        case ERROR:
            break;
        default:
            break;
        }
        // Posting through mainHandler lets worker threads, such as the init and register threads,
        // show toasts; mainHandler must be set first.
        SessionState.mainHandler.post(new ToastRunnable(tip, iconId));
    }

    /**
     * 打开 assets/配置文件
     * 
     * @param fileName 配置文件名
     * @return 配置文件的输入流
     * @throws IOException
     */
    public static InputStream openAsset(String fileName) throws IOException {

        AssetManager am = SessionState.appContext.getAssets();
        // The caller owns the returned stream and must close it.
        return am.open(fileName);
    }

    public static Context getContext() {
        return SessionState.appContext;
    }

    /**
     * 检查机身空间是否足够
     * @param size MB
     * @return true 如果剩余空间大于size
     */
    public static boolean hasEnoughInternalSpace(int size) {
        // Strict comparison: with exactly 2.0 MB free, hasEnoughInternalSpace(2) is false.
        return getInternalFreeMb() > size;
    }

    /**
     * 机身可用存储空间, 单位:MB
     * @return MB
     */
    public static double getInternalFreeMb() {
        String applicationDirectory = SessionState.appContext.getFilesDir().getPath();

        StatFs stat = new StatFs(applicationDirectory);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Block counts are multiplied as longs before dividing, e.g. 1000 blocks of 4096 bytes is
        // 4,096,000 bytes, or 3.90625 MB.
        return availableBlocks * blockSize / 1024.0 / 1024.0;
    }

    /**
     * 检查SD卡空间是否足够
     * @param sizeMB MB
     * @return true 如果SD卡可写且剩余空间大于sizeMB
     */
    public static boolean hasEnoughExternalSpace(int sizeMB) {
        File storage = Environment.getExternalStorageDirectory();

        String state = Environment.getExternalStorageState();
        // An unmounted or read-only card counts as not enough space.
        if (!state.equals(Environment.MEDIA_MOUNTED) || !storage.canWrite()) {
            return false;
        }
        if (sizeMB < getExternalFreeMb())
            return true;
        return false;
    }

    /**
     * 可用SD卡空间, 单位:MB
     * 
     * @return MB
     */
    public static double getExternalFreeMb() {
        // Same formula as the internal check, applied to the external storage root.
        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();

        StatFs stat = new StatFs(sdCard);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024.0 / 1024.0;
    }
}
