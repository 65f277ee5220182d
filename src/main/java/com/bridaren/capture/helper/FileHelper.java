/*
 * Static file utilities: stream copies with 8 KB buffers, deletion, downsampled bitmap decoding,
 * size text, uri-to-path lookup, an MD5 checksum and unzipping a filter pack.
 * unzipToFilterResFolder passes each entry's bytes through copy inside a wrapper whose close does
 * nothing, so the zip stream stays open from one entry to the next.
 */
package com.bridaren.capture.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File copies, sizes, paths, checksums, bitmap reads and the filter pack unzip.
 */
public class FileHelper {

    /**
     * Both streams belong to this method, and both are closed even when the copy throws.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            copy(in, dst);
        } finally {
            in.close();
        }
    }

    /**
     * Only the output is closed here; the input stream stays open and remains the caller's to
     * close.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }

    public static boolean deleteSingleFile(String path) {
        File file = new File(path);
        // Returns false both when the file is missing and when deleting it fails.
        return file.exists() && file.delete();
    }

    /**
     * Decodes the image as RGB_565, sampled down by powers of two to about reqWidth x reqHeight.
     * Throws when the file can't be decoded, so the caller can retry smaller.
     */
    public static Bitmap readBitmap_565(File file, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while the halved image still covers the request: 4000x3000 for
        // 1000x750 gives 2, then 4 (1000 >= 1000, 750 >= 750), stopping before 8.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // RGB_565 stores 2 bytes a pixel instead of 4 and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file);
        }
        return bitmap;
    }

    public static String getFileSizeInMB(File file) {
        // Divides by 1024 * 1024, so 1572864 bytes prints as 1.5 MB, always with a dot as the
        // decimal mark.
        return String.format(Locale.US, "%.1f MB", file.length() / (1024f * 1024f));
    }

    /** The file path behind a file:// or content:// uri, or null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks the provider for the _data column; no row or no such column gives null.
                cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    return index >= 0 ? cursor.getString(index) : null;
                }
            } catch (RuntimeException e) {
                // Provider errors are logged and also end in null.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** 32 lowercase hex digits; an unreadable file gives the checksum of nothing read. */
    public static String fileToMD5(String path) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this wraps a case that should not occur.
            throw new IllegalStateException(e);
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    digest.update(buf, 0, len);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two digits per byte, with a leading zero, give the fixed length.
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    /** Unzips a downloaded filter pack into the filter resource folder, keeping entry paths. */
    public static void unzipToFilterResFolder(Context context, File zipFile) throws IOException {
        File root = Helper.getInternalFilterMainResFolder(context);
        // The canonical path with a trailing separator makes the prefix test exact, so a sibling
        // folder whose name merely starts with the root's name fails it.
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // An entry whose resolved path leaves the root, for example through ../, stops the
                // unzip with an IOException; files already written stay.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created here because a zip need not list its directories
                    // before their files.
                    target.getParentFile().mkdirs();
                    copy(new NonClosingInputStream(zin), target);
                }
                // closeEntry skips any unread remainder of the entry before getNextEntry.
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }

    /**
     * A close on this wrapper does nothing, so closing it leaves the shared zip stream open for
     * the entries that follow.
     */
    private static class NonClosingInputStream extends java.io.FilterInputStream {
        NonClosingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
