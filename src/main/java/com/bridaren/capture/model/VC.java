/*
 * Represents one recorded clip: file path, duration in milliseconds, frame size, an optional
 * thumbnail and a random temporary id. Trim points and the enhancement live in a VCPersist, and
 * the trim getters turn its -1 "unset" markers into defaults such as 0 or the full length. The
 * copy constructor shares that VCPersist with the source clip. Parcel writing and reading follow
 * one field order.
 */
package com.bridaren.capture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridaren.capture.gl.efx.shade.Enhancement;

import java.io.File;
import java.util.Random;

public class VC implements Parcelable{

    private VCPersist _persist;

    private File _thumbnail;
    private int _tempId;
    private int _width;
    private int _height;
    private long _time;
    private String _path;

    public VC(String path, long timeInMs, int width, int height) {
        // Random and not guaranteed unique; getFileId falls back to it when the file name carries
        // no id.
        _tempId = new Random().nextInt();
        _path = path;
        // Negative times are clamped to 0.
        _time = (timeInMs <= 0L) ? 0 : timeInMs;
        _width = width;
        _height = height;
        _persist = new VCPersist();
    }

    public VC(VC vc) {
        _thumbnail = vc.getThumbnail();
        _tempId = vc.getTempId();
        _width = vc.getWidth();
        _height = vc.getHeight();
        _path = vc.getPath();
        _time = vc.getTimeMs();
        _persist = vc.getVCPersist(); // shared, not copied: changing the persist of one changes the other
    }

    /**
     * Expects a file name of three dash-separated parts and returns the third without its
     * extension, e.g. "a-b-12345.mp4" gives "12345". Any other shape, or a third part with no dot,
     * falls back to the temp id as text.
     */
    public String getFileId() {
        String[] array = new File(_path).getName().split("-");
        if (array.length == 3) {
            String longIdPart = array[2];
            return (longIdPart.contains(".")) ?
                    longIdPart.substring(0, longIdPart.lastIndexOf(".")) : _tempId + "";
        }
        return _tempId + "";
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

    public File getThumbnail() {
        return _thumbnail;
    }

    public void setThumbnail(File file) {
        _thumbnail = file;
    }

    public boolean hasThumbnail() {
        return _thumbnail != null;
    }

    public int getTempId() {
        return _tempId;
    }

    public File getFile() { return new File(_path); }

    public int getTimeSec() {
        // Truncates toward zero; 2999 ms gives 2.
        return (int) (_time / 1000.0);
    }

    public long getTimeMs() { return _time; }

    public void setStartEndTrimTimeSec(int timeStartSec, int timeEndSec) {
        setStartTrimTimeSec(timeStartSec);
        setEndTrimTimeSec(timeEndSec);
    }

    /** Time from where to start the video. In sec. */
    public void setStartTrimTimeSec(int timeSec) { _persist.setStartTimeSec(timeSec); }
    /** Time from where to stop the video. In sec. */
    public void setEndTrimTimeSec(int timeSec) { _persist.setEndTimeSec(timeSec); }

    /** Returns TrimmedStartTime or -1 if none. */
    public int getStartTimeTrimSec() { return _persist.hasStartTime() ? _persist.getStartTimeSec() : -1; }
    /** Returns TrimmedEndTime or -1 if none. */
    public int getEndTimeTrimSec() { return _persist.hasEndTime() ? _persist.getEndTimeSec() : -1; }

    /** Gets the time from where the user has trimmed from the beginning, else 0. */
    public int getStartTimeSec() { return (_persist.hasStartTime()) ? _persist.getStartTimeSec() : 0; }
    /** Gets the time from where the user has trimmed from the end, else entire duration. */
    public int getEndTimeSec() { return (_persist.hasEndTime()) ? _persist.getEndTimeSec() : this.getTimeSec(); }


    /**
     * Result in whole seconds. For a 30 s clip: start 5 only gives 25; end 20 only gives 20, since
     * the start counts as 0; both set gives end minus start.
     */
    public int getTrimmedDuration() {
        if (_persist.hasEndTime() && _persist.hasStartTime()) {//both set
            return _persist.getEndTimeSec() - _persist.getStartTimeSec();
        } else if (_persist.hasEndTime() && !_persist.hasStartTime()) {//only end set
            return _persist.getEndTimeSec();
        } else if (!_persist.hasEndTime() && _persist.hasStartTime()) {//only start set
            return this.getTimeSec() - _persist.getStartTimeSec();
        } else {//neither set
            return this.getTimeSec();
        }
    }

    public boolean hasStartTrimmed() {
        // An unset start is -1, so this is false both when unset and when trimmed at 0.
        return _persist.getStartTimeSec() > 0;
    }

    public boolean hasEndTrimmed() {
        // True when an end is set and the span from start to end differs from the full length; for
        // a 30 s clip with start 0, end 30 gives false and end 20 gives true.
        return _persist.getEndTimeSec() > 0 && _persist.getEndTimeSec() - getStartTimeSec() != this.getTimeSec();
    }

    public Enhancement getEnhancement() {
        return _persist.getEnhancement();
    }

    public void setEnhancement(Enhancement enhancement) {
        _persist.setEnhancement(enhancement);
    }

    public void setTimeMs(long time) {
        _time = time;
    }

    public void setVideoSize(int width, int height) {
        _width = width;
        _height = height;
    }

    public void setVCPersist(VCPersist persist) {
        _persist = persist;
    }

    public VCPersist getVCPersist() {
        return _persist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // File is Serializable, so the thumbnail, possibly null, goes through writeSerializable.
        dest.writeSerializable(_thumbnail);
        dest.writeInt(_tempId);
        dest.writeInt(_width);
        dest.writeInt(_height);
        dest.writeString(_path);
        dest.writeLong(_time);
        dest.writeValue(_persist);
    }

    private VC(Parcel in) {
        _thumbnail = (File) in.readSerializable();
        _tempId = in.readInt();
        _width = in.readInt();
        _height = in.readInt();
        _path = in.readString();
        _time = in.readLong();
        // VCPersist's class loader lets readValue find its CREATOR; the unparceled VCPersist is a
        // new object, no longer shared with any copy.
        _persist = (VCPersist) in.readValue(VCPersist.class.getClassLoader());
    }

    public static final Creator<VC> CREATOR = new Creator<VC>() {
        @Override
        public VC createFromParcel(Parcel in) {
            return new VC(in);
        }

        @Override
        public VC[] newArray(int size) {
            return new VC[size];
        }
    };
}
