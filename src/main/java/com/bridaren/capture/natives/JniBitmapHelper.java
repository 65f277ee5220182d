package com.bridaren.capture.natives;

import android.graphics.Bitmap;

/**
 * Java Class to wrap native JNI functions
 */
public class JniBitmapHelper {

    public native static int[] getWBInfo(Bitmap bitmap, int width, int height);

    public static native String hello();

    static {
        // Loads the native library once, when the class is first initialised.
        System.loadLibrary("JniBitmapHelper");
    }

}
