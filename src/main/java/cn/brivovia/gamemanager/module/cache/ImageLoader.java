/*
 * Static entry points that put a cached drawable on a view at once, or on a miss show a
 * placeholder and queue a LoadTask. That task decodes the local file, downloads it if needed,
 * fills BitmapCache and reports through an ImageLoadCallback on the main thread. Cache keys
 * combine the URL and the target size, so one URL loaded at two sizes takes two entries. Local
 * copies sit in the web images directory, named after the URL's last path segment.
 */
package cn.brivovia.gamemanager.module.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.brivovia.gameb.R;
import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.base.ui.RecyclableBitmapDrawable;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;
import cn.brivovia.gamemanager.biz.util.NativeUtil;
import cn.brivovia.gamemanager.lib.util.BitmapLoader;
import cn.brivovia.gamemanager.lib.task.TaskExecutor;
import cn.brivovia.gamemanager.module.logging.Logger;

import java.io.File;
import java.io.IOException;

public class ImageLoader {

    public static void setBackgroundImage(View view, final String url, final int emptyResId) {
        BrivoViaClientApplication ngapp = BrivoViaClientApplication.instance();
        // One dimension serves as both width and height, so these icons are square.
        int size = ngapp.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);

        setBackgroundImage(view, url, size, size, ngapp.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect), emptyResId);
    }

    public static void setImage(ImageView view, final String url, final int emptyResId) {
        BrivoViaClientApplication ngapp = BrivoViaClientApplication.instance();
        int size = ngapp.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
        setImage(view, url, size, size, ngapp.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect), emptyResId);
    }

    public static void setBackgroundImage(final View view, final String url, final int width,
                                          final int height, final float roundRadius, final int emptyResId) {
        // The placeholder goes on first so a previous image is cleared while the load runs; a
        // cache hit then replaces it at once.
        view.setBackgroundResource(emptyResId);
        RecyclableBitmapDrawable bitmap = loadBitmap(url, new ViewBackgroundTarget(view), width, height, roundRadius);
        if (bitmap != null) {
            view.setBackgroundDrawable(bitmap);
        }
    }

    public static void setImage(final ImageView view, final String url, final int width,
                                final int height, final float roundRadius, final int emptyResId) {
        view.setImageResource(emptyResId);
        RecyclableBitmapDrawable bitmap = loadBitmap(url, new ImageViewTarget(view), width, height, roundRadius);
        if (bitmap != null) {
            view.setImageDrawable(bitmap);
        }
    }

    public static RecyclableBitmapDrawable loadBitmap(String url, ImageLoadCallback callback, int width, int height, float roundRadius) {
        return loadBitmap(url, callback, width, height, roundRadius, false);
    }

    public static RecyclableBitmapDrawable loadBitmap(String url, ImageLoadCallback callback, int width, int height, float roundRadius, boolean convertToCircle) {
        // An empty URL or the pref_no_images preference returns null without scheduling any work,
        // leaving whatever placeholder the caller set.
        if (TextUtils.isEmpty(url)) return null;
        BrivoViaClientApplication ngapp = BrivoViaClientApplication.instance();
        if (ngapp.getPreferences().getBoolean("pref_no_images", false)) {
            return null;
        }

        BitmapCache memoryCache = ngapp.getBitmapCache();
        String cacheKey = buildCacheKey(url, width, height);
        RecyclableBitmapDrawable ret = memoryCache.get(cacheKey);
        // On a miss, the result arrives only through the callback; this call returns null.
        if (ret == null || !ret.isDisplaying()) {
            Logger.debug("load from mem:" + url + " , " + ret);
            TaskExecutor.executeInBackground(new LoadTask(ngapp, url, width, height, roundRadius, convertToCircle, memoryCache, cacheKey, callback));
            return null;
        }
        return ret;
    }

    public static String buildCacheKey(String url, int width, int height) {
        return url + "_" + width + "_" + height;
    }

    public static void evictBitmap(String url) {
        BitmapCache memoryCache = BrivoViaClientApplication.instance().getBitmapCache();
        if (memoryCache != null) {
            memoryCache.remove(url);
            // loadBitmap keys each size the URL was loaded at with buildCacheKey.
            for (String key : memoryCache.keys()) {
                // Only a suffix of two integers joined by an underscore matches, so "u_96_96" is
                // removed but "u_x.png_96_96", which belongs to URL "u_x.png", is not. Removing
                // during the loop works because keys() returns a snapshot copy.
                if (key.startsWith(url + "_") && key.substring(url.length() + 1).matches("-?\\d+_-?\\d+")) {
                    memoryCache.remove(key);
                }
            }
        }
    }

    /**
     * 从本地文件解码图片，并按需转成圆形、加圆角或放大到指定尺寸。
     *
     * @param localpath 缓存图片的路径，最完整路径
     * @param width
     * @param height
     * @param convertToCircle
     * @return
     */
    static RecyclableBitmapDrawable decodeLocalFile(String localpath, int width, int height, float roundRadius, boolean convertToCircle) {
        // At most one transform runs: circle wins over rounding, and plain upscaling happens only
        // when both sides are below target, e.g. 48x48 into 96x96 but not 48x120.
        try {
            if (NativeUtil.fileExists(localpath)) {
                Bitmap bitmap = BitmapLoader.decodeFile(localpath, width, height);

                if (convertToCircle) {
                    bitmap = BitmapLoader.toCircleBitmap(bitmap, roundRadius, -140, width, height, true);
                } else if (bitmap != null && roundRadius > 0) {
                    bitmap = BitmapLoader.toRoundCornerBitmap(bitmap, roundRadius, width, height, true);
                } else if (bitmap != null && bitmap.getWidth() < width && bitmap.getHeight() < height) {
                    bitmap = BitmapLoader.scaleBitmap(bitmap, width, height, true, 0);
                }

                if (bitmap != null) {
                    Resources res = BrivoViaClientApplication.instance().getResources();
                    return new RecyclableBitmapDrawable(res, bitmap);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and yields null, which LoadTask treats as a reason to
            // download.
            Logger.error("getDrawableFromLocalFile err:" + e);
        }
        return null;
    }

    public static String getLocalFilePath(Context context, String url) {
        String filename = Uri.parse(url).getLastPathSegment();
        File dir = BusinessUtil.getWebImagesDir(context);
        String path = dir.getAbsolutePath() + "/" + filename;
        // A null segment, or one such as ".." that resolves outside the directory, falls back to
        // the URL's hash code in hex.
        if (filename == null || !isInsideDir(dir, path)) {
            path = dir.getAbsolutePath() + "/" + Integer.toHexString(url.hashCode());
        }
        return path;
    }

    private static boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve ".." before comparing, and the trailing separator keeps a
            // sibling such as "images2" from passing as inside "images". Any IOException counts as
            // outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
