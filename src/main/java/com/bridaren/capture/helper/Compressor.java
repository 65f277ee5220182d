/*
 * Writes the given files into one zip at a path, each entry named by the file's name alone, and
 * reports the fraction of bytes written so far to an optional listener. zip does all the work; the
 * constructor only stores its inputs.
 */
package com.bridaren.capture.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files into one archive with flat entries, reporting progress from 0 to 1.
 */
public class Compressor {
    public interface OnCompressListener {
        void progress(float percentage);
    }

    private final List<File> _files;
    private final String _zipPath;
    private final OnCompressListener _listener;

    public Compressor(List<File> files, String zipPath, OnCompressListener listener) {
        _files = files;
        _zipPath = zipPath;
        _listener = listener;
    }

    /** False, and no partial archive left, when any file can't be read or written. */
    public boolean zip() {
        // Sizes are summed up front so progress is bytes done over all bytes; when every file is
        // empty, total stays 0 and only the final 1 is reported.
        long total = 0;
        for (File f : _files) {
            total += f.length();
        }
        long done = 0;
        File zipFile = new File(_zipPath);
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                byte[] buf = new byte[8192];
                for (File f : _files) {
                    // Entries use the bare name, so two files with the same name from different
                    // folders collide; putNextEntry then throws and the whole zip fails.
                    out.putNextEntry(new ZipEntry(f.getName()));
                    InputStream in = new FileInputStream(f);
                    try {
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            done += len;
                            if (_listener != null && total > 0) {
                                _listener.progress((float) done / total);
                            }
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The partial archive is deleted before false is returned.
            zipFile.delete();
            return false;
        }
        if (_listener != null) {
            _listener.progress(1f);
        }
        return true;
    }
}
