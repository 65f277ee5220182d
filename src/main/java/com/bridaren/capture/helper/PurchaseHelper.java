/*
 * Records and checks purchase state in the app's default SharedPreferences, where purchase keys
 * and values are both MD5 hex digests made by getMD5Digest: a flag is stored as the digest of
 * "true" or "false" under the digest of "sku-" plus the SKU. Setters write with commit, so the
 * value is on disk when they return. getHasBoughtItem is the central read: getHasBoughtItems
 * filters a list through it, the Pro helpers call it with a fixed SKU, and for five preset SKUs it
 * also accepts membership stored by setIsMember. Trial expiry compares the clock against a fixed
 * end time.
 */
package com.bridaren.capture.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public class PurchaseHelper {

    /**
     * Keeps the input order and drops SKUs that are not bought; a bought SKU given twice appears
     * twice, and empty input gives an empty list.
     */
    public static ArrayList<String> getHasBoughtItems(Context context, ArrayList<String> skuList) {
        ArrayList<String> boughtSKUList = new ArrayList<>();

        for (String skuId: skuList) {
            if (getHasBoughtItem(context, skuId))
                boughtSKUList.add(skuId);
        }

        return boughtSKUList;

    }

    public static boolean getHasBoughtItem(Context context, String sku) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored entry the default is the digest of "false", which never equals the digest
        // of "true", so an unknown SKU counts as not bought.
        String bought = pref.getString(getMD5Digest("sku-" + sku), getMD5Digest("false"));
        // For the five listed preset SKUs the result is "bought or member"; for every other SKU
        // only the stored bought flag counts. A null sku throws on equals.
        return !(sku.equals("com.bridaren.capture.preset.warm2015") ||
                    sku.equals("com.bridaren.capture.preset.cool2015") ||
                    sku.equals("com.bridaren.capture.preset.neutral2015") ||
                    sku.equals("com.bridaren.capture.preset.monotone2015") ||
                    sku.equals("com.bridaren.capture.preset.vintage2015"))
                    ? bought.equals(getMD5Digest("true")) : bought.equals(getMD5Digest("true")) || getIsMember(context);
    }

    /**
     * True only strictly before the end time, measured in wall-clock milliseconds.
     */
    public static boolean hasNotExpired() {
        return new Date().getTime() < getTrialEndTimeMs();
    }

    public static Long getTrialEndTimeSec() { return 1448928000L; }//dec 1
    /**
     * Multiplies in long arithmetic, so the seconds value cannot overflow an int on the way to
     * milliseconds.
     */
    public static Long getTrialEndTimeMs() { return getTrialEndTimeSec() * 1000L; }



    public static void setHasBoughtItem(Context context, String sku, boolean bought) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Setting false stores the digest of "false" rather than removing the entry; reads treat
        // both the same as not bought.
        pref.edit().putString(getMD5Digest("sku-" + sku), getMD5Digest(String.valueOf(bought))).commit();
    }
    public static void setHasBoughtPro(Context context, boolean bought) {setHasBoughtItem(context, "com.bridaren.capture.pro2015", bought);}
    public static boolean getHasBoughtPro(Context context) {return getHasBoughtItem(context, "com.bridaren.capture.pro2015");}

    /**
     * Stores the email twice, as its digest and as plain text; getIsMember later checks that the
     * digest of the plain one still matches.
     */
    public static void setIsMember(Context context, String email) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(getMD5Digest("pur_enc_email"), getMD5Digest(email)).commit();
        pref.edit().putString(getMD5Digest("pur_email"), email).commit();
    }
    private static boolean getIsMember(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the check compares the digest of "null" with the digest of the
        // digest of "null2", which do not match, so the user is not a member.
        final String encryptedEmail = pref.getString(getMD5Digest("pur_enc_email"), getMD5Digest("null"));
        String email = pref.getString(getMD5Digest("pur_email"), getMD5Digest("null2"));
        return encryptedEmail.equals(getMD5Digest(email));
    }
    /**
     * Appends the value from DependentHelper.getHashSalt before hashing, so digests match only
     * ones made with the same salt. Returns null if MD5 is unavailable, and getBytes uses the
     * platform default charset.
     */
    public static String getMD5Digest(String word) {
        word = word + DependentHelper.getHashSalt();

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        md.update(word.getBytes());

        // Signum 1 reads the 16 digest bytes as a non-negative number, so there is no minus sign;
        // toString(16) drops leading zeros, e.g. a digest starting with byte 0x0A yields only 31
        // characters before padding.
        BigInteger bigInt = new BigInteger(1,md.digest());
        String hashText = bigInt.toString(16);
        // Zero pad to the full 32 hex chars.
        while(hashText.length() < 32) {
            hashText = "0" + hashText;
        }

        return hashText;

    }

    /**
     * Stored under a plain, unhashed key, unlike the purchase entries; getGoogleEmail returns ""
     * when it was never set.
     */
    public static void setGoogleEmail(Context context, String name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString("Google-Email", name).commit();
        Log.d("", "google acc name set: " + name);
    }
    public static String getGoogleEmail(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("Google-Email", "");
    }


}
