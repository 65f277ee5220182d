/*
 * Bitmap operations that each draw into a fresh ARGB_8888 bitmap and leave the input untouched: a
 * separable box blur worked on a pixel array, a colour-matrix adjustment, a centre crop, a
 * circular crop built on that centre crop, and a side-by-side join. circle relies on centerCrop to
 * square the image before its shader paints the disc.
 */
package com.bridaren.capture.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Bitmap effects for backgrounds and thumbnails. Each returns a new bitmap.
 */
public class BitmapHelper {
    /**
     * Each pass averages up to 2 * 8 + 1 = 17 pixels along a line.
     */
    private static final int BLUR_RADIUS = 8;

    /** A box blur (three passes, about a Gaussian) in plain Java. */
    public static Bitmap blur(Context context, Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass blurs rows from pixels into tmp, then columns from tmp back into pixels, so
        // the finished result always ends up in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, BLUR_RADIUS, true);
            boxBlur(tmp, pixels, w, h, BLUR_RADIUS, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        // One routine serves both directions: horizontal walks h rows of w pixels, vertical walks
        // w columns of h pixels, and the index expressions swap to match.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside it, so at
                // i = 0 with r = 8 the average is over 9 pixels, not 17.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = horizontal ? src[line * w + k] : src[k * w + line];
                    // The unsigned shift keeps alpha in 0..255 when the top bit is set; a signed
                    // shift would make it negative.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    public static Bitmap contrastBrightness(Bitmap bmp, float contrast, float brightness, float saturation) {
        // Each colour channel is scaled by contrast and offset by brightness in 0..255 units, with
        // alpha untouched; postConcat then applies the saturation matrix to that result.
        ColorMatrix cm = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0});
        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(saturation);
        cm.postConcat(sat);
        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(bmp, 0, 0, paint);
        return out;
    }

    /** The largest centred circle of the bitmap, transparent outside. */
    public static Bitmap circle(Bitmap bitmap) {
        // Cropping to the shorter side first makes the shader's image exactly size x size, so the
        // circle of radius size / 2 touches all four edges.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = centerCrop(bitmap, size, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** Scales the bitmap to cover width x height and crops the centre; always a new bitmap. */
    public static Bitmap centerCrop(Bitmap src, int width, int height) {
        // The larger ratio makes the source cover the target in both directions: 1920x1080 into
        // 200x200 gives scale max(0.104, 0.185) = 0.185, a 1080x1080 source rectangle starting at
        // left 420.
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int cropW = Math.round(width / scale);
        int cropH = Math.round(height / scale);
        int left = (src.getWidth() - cropW) / 2;
        int top = (src.getHeight() - cropH) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, new Rect(left, top, left + cropW, top + cropH), new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** The two images side by side. */
    public static Bitmap combineImages(Bitmap left, Bitmap right) {
        // The height is the taller of the two, so the shorter image leaves transparent space below
        // it.
        Bitmap out = Bitmap.createBitmap(left.getWidth() + right.getWidth(), Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(left, 0f, 0f, null);
        canvas.drawBitmap(right, left.getWidth(), 0f, null);
        return out;
    }
}
