package com.bridaren.capture.natives;

import android.graphics.Bitmap;

/**
 * Bitmap analysis for auto white balance, in Java (the native library is not part of the build).
 */
public class JniBitmapHelper {

    /**
     * Per-channel low and high levels {rMin, rMax, gMin, gMax, bMin, bMax} in 0..255, reading every
     * width-th column and height-th row of the bitmap.
     */
    public static int[] getWBInfo(Bitmap bitmap, int width, int height) {
        int[] levels = {255, 0, 255, 0, 255, 0};
        int stepX = Math.max(1, width);
        int stepY = Math.max(1, height);
        int w = bitmap.getWidth();
        int[] row = new int[w];
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x += stepX) {
                int c = row[x];
                int[] rgb = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff};
                for (int k = 0; k < 3; k++) {
                    levels[2 * k] = Math.min(levels[2 * k], rgb[k]);
                    levels[2 * k + 1] = Math.max(levels[2 * k + 1], rgb[k]);
                }
            }
        }
        return levels;
    }

    public static native String hello();

}
