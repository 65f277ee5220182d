/*
 * Models a project: an ordered list of VC clips, the project folder and a VideoPersist holding
 * settings such as music start, audio on or off, filter, the enhance toggle and overlay text with
 * color and font path. Most getters and setters forward to the VideoPersist, so setVideoPersist
 * swaps all those settings at once. Total length is summed from the clips, raw or trimmed. It is
 * Parcelable, writing clips, folder and settings in that order.
 */
package com.bridaren.capture.model;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.helper.FontFactory;

import java.io.File;
import java.util.ArrayList;

public class Video implements Parcelable {

    private ArrayList<VC> _clips;
    private File _projectFolder;
    private VideoPersist _persist;

    public Video(File proj) {
        _projectFolder = proj;

        _clips = new ArrayList<>();
        _persist = new VideoPersist();
    }

    public void addVideoFile(VC media) {
        _clips.add(media);
    }

    public int getClipsCount() { return _clips.size(); }
    public VC getClip(int i) { return _clips.get(i); }

    /**
     * Copies the elements into the existing list, so later changes to the argument list do not
     * reach this video.
     */
    public void setClips(ArrayList<VC> medias) {
        _clips.clear();
        _clips.addAll(medias);
    }

    /**
     * Adds each clip's truncated whole seconds, so fractions are lost per clip; two 2.9 s clips
     * give 4.
     */
    public int getVideosOriginalLengthInSec() {
        int duration = 0;
        for (VC vc : _clips) {
            duration += vc.getTimeSec();
        }
        return duration;
    }

    /**
     * Uses each clip's trim, so an untrimmed clip adds its full length.
     */
    public int getVideosTrimmedLengthInSec() {
        int duration = 0;
        for (VC vc : _clips) {
            duration += vc.getTrimmedDuration();
        }
        return duration;
    }

    public void setVideoPersist(VideoPersist persist) {
        _persist = persist;
    }


    public void setMusicStartTimeSec(int start) {
        _persist.setMusicStartTimeSec(start);
    }
    public void setHasAudio(boolean hasAudio) {
        _persist.setHasAudio(hasAudio);
    }
    public void toggleHasAudio() {
        _persist.setHasAudio(!getHasAudio());
    }
    public void setFilter(Filters.Filter filter) {
        _persist.setFilter(filter);
    }

    public int getMusicStartTimeSec() { return _persist.getMusicStartTimeSec(); }
    /**
     * Seconds times 1000, so no precision below one second is kept.
     */
    public int getMusicStartTimeMs() { return _persist.getMusicStartTimeSec() * 1000; }
    public boolean getHasAudio() { return _persist.getHasAudio(); }
    public Filters.Filter getFilter() { return _persist.getFilter(); }
    public File getProjectFolder() { return _projectFolder; }
    /**
     * Only the folder's name, not its path.
     */
    public String getProjectName() { return _projectFolder.getName(); }

    public boolean getShouldEnhance() { return _persist.getShouldEnhance(); }

    /**
     * Text, color and font path are set together; getFont later loads a Typeface from the stored
     * path through FontFactory.
     */
    public void setText(@NonNull String text, int textColor, String fontPath) {
        _persist.setText(text);
        _persist.setTextColor(textColor);
        _persist.setFontPath(fontPath);
    }
    public String getText() { return _persist.getText(); }
    public String getFontPath() { return _persist.getFontPath(); }
    public int getTextColor() { return _persist.getTextColor(); }
    public Typeface getFont(AssetManager asset) { return FontFactory.getTypeface(getFontPath(), asset); }

    public void setShouldEnhance(boolean enh) { _persist.setShouldEnhance(enh); }

    public VideoPersist getPersist() {return _persist;}

    public void toggleShouldEnhance() { _persist.toggleShouldEnhance(); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each VC as a value; the reader passes VC's class loader to rebuild them
        // in the same order.
        dest.writeList(_clips);
        dest.writeSerializable(_projectFolder);
        dest.writeValue(_persist);
    }
    private Video(Parcel in) {
        _clips = new ArrayList<>();
        in.readList(_clips, VC.class.getClassLoader());
        _projectFolder = (File) in.readSerializable();
        _persist = (VideoPersist) in.readValue(VideoPersist.class.getClassLoader());
    }
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
