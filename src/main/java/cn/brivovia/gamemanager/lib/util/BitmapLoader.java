package cn.brivovia.gamemanager.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Decodes image files at a reduced size and makes scaled, rounded-corner and circular copies.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /** Decodes the file, sampled down to about width x height; null if it can't be decoded. */
    public static Bitmap decodeFile(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap decodeSampledBitmapFromFileName(String path, int width, int height) {
        return decodeFile(path, width, height);
    }

    public static Bitmap decode(String path, int width, int height) {
        return decodeFile(path, width, height);
    }

    public static Bitmap loadBitmap(String path, int width, int height) {
        return decodeFile(path, width, height);
    }

    private static void recycle(Bitmap source, Bitmap result, boolean recycleSource) {
        if (recycleSource && source != result) {
            source.recycle();
        }
    }

    /** Scales the bitmap to width x height inside a transparent border of padding pixels. */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean recycleSource, int padding) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, null, new Rect(padding, padding, width - padding, height - padding),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        recycle(source, out, recycleSource);
        return out;
    }

    /** Scales the bitmap to width x height with corners of the radius cut round. */
    public static Bitmap createRoundedBitmap(Bitmap source, float radius, int width, int height, boolean recycleSource) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(source, width, height, true),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        recycle(source, out, recycleSource);
        return out;
    }

    public static Bitmap toRoundCornerBitmap(Bitmap source, float radius, int width, int height, boolean recycleSource) {
        return createRoundedBitmap(source, radius, width, height, recycleSource);
    }

    public static Bitmap decodeSampledBitmapByCustomConfig(Bitmap source, float radius, int width, int height,
                                                           boolean recycleSource) {
        return createRoundedBitmap(source, radius, width, height, recycleSource);
    }

    /**
     * Crops the bitmap to a circle filling width x height, edged with a ring of ringWidth pixels
     * in ringColor; null for a null bitmap.
     */
    public static Bitmap toCircleBitmap(Bitmap source, float ringWidth, int ringColor, int width, int height,
                                        boolean recycleSource) {
        if (source == null) {
            return null;
        }
        float r = Math.min(width, height) / 2f;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(source, width, height, true),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(width / 2f, height / 2f, r, paint);
        if (ringWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(ringWidth);
            ring.setColor(ringColor);
            canvas.drawCircle(width / 2f, height / 2f, r - ringWidth / 2f, ring);
        }
        recycle(source, out, recycleSource);
        return out;
    }

    /**
     * Scales the bitmap to the rectangle's size keeping its proportions: filling the rectangle
     * (cropping the overflow) if fill, else fitting inside it.
     */
    public static Bitmap fitToRect(Rect rect, Bitmap source, boolean fill, boolean recycleSource) {
        if (source == null || rect.width() <= 0 || rect.height() <= 0) {
            return source;
        }
        float sx = rect.width() / (float) source.getWidth();
        float sy = rect.height() / (float) source.getHeight();
        float scale = fill ? Math.max(sx, sy) : Math.min(sx, sy);
        int w = Math.round(source.getWidth() * scale);
        int h = Math.round(source.getHeight() * scale);
        Bitmap out = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        int left = (rect.width() - w) / 2;
        int top = (rect.height() - h) / 2;
        new Canvas(out).drawBitmap(source, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        recycle(source, out, recycleSource);
        return out;
    }
}
