package com.bridaren.capture.helper;

import android.content.Context;

/**
 * Build-dependent values. The original key parts are not in the sources; getKey2 and getKey3
 * hold neutral placeholders that are no key.
 */
public class DependentHelper {
    private static final String HASH_SALT = "capture";

    public static String getHashSalt() {
        return HASH_SALT;
    }

    public static String getKey2() {
        return "";
    }

    public static int getKey3() {
        return 0;
    }

    /** Whether the purchase-patcher app named by the key parts is installed. */
    public static boolean hasLP(Context context) {
        return Helper.packageExists(context, Helper.getKey1() + Helper.getKey4() + Helper.getKey5() + Helper.getKey6());
    }
}
