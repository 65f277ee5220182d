/*
 * Holds a music track's title, artist, length in milliseconds and file path, with helpers to open
 * the file and format the length.
 */
package com.bridaren.capture.model;

import java.io.File;

public class AudioFile {
    public String _path;
    public long _durationInMs;
    public String _title;
    public String _artist;

    public AudioFile(String title, String artist, long durationInMs, String path) {
        _artist = artist;
        _title = title;
        _path = path;
        _durationInMs = durationInMs;
    }

    public File getFile() {
        // A null path yields null rather than a File.
        if (_path==null) return null;
        return new File(_path);
    }

    public int getDurationInSec() { return (int) (_durationInMs / 1000); }


    /**
     * Truncates to whole seconds, then splits into minutes and seconds; 125999 ms gives 125 s,
     * shown as "02:05". Minutes above 99 print with more digits.
     */
    public String getDuration() {
        long totalSec = _durationInMs / 1000;
        int min = (int) (totalSec / 60);
        int sec = (int) (totalSec % 60);
        return String.format("%02d:%02d", min, sec);
    }
}
