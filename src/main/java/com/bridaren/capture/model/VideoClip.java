/*
 * Extends the ffmpeg Clip with a random int id and a frame count that VideoClipParser fills in
 * from probe output.
 */
package com.bridaren.capture.model;

import java.io.File;
import java.util.Random;

import org.ffmpeg.android.Clip;

public class VideoClip extends Clip {

    public int totalFrames;
    private int _id;

    public VideoClip(String path) {
        super(path);
        _id = new Random().nextInt();
    }

    public int getId() { return _id; }
    /**
     * Builds a File from the path field inherited from Clip.
     */
    public File getFile() { return new File(this.path); }
}
