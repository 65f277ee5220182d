/*
 * Stand-in for the ffmpeg-android library's Clip (not served): a media file and what ffmpeg
 * reports about it.
 */
package org.ffmpeg.android;

public class Clip {
    public String path;
    /** Seconds. */
    public double duration = -1;
    /** "HH:MM:SS" where to start reading, or null for the beginning. */
    public String startTime;
    public String videoCodec;
    public String audioCodec;
    public String format;
    public String videoFps;

    public Clip() {
    }

    public Clip(String path) {
        this.path = path;
    }
}
