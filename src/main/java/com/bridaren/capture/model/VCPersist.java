/*
 * Holds a clip's persisted edits: start and end trim in seconds and an Enhancement. Any negative
 * value, -1 by default, means unset, which hasStartTime and hasEndTime test and VC uses to pick
 * defaults. It is Parcelable with a fixed field order, and the Enhancement is written as a Parcel
 * value.
 */
package com.bridaren.capture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridaren.capture.gl.efx.shade.Enhancement;

public class VCPersist implements Parcelable {

    private int _startSec;
    private int _endSec;
    private Enhancement _enhancement;

    public VCPersist(){
        _startSec = -1;
        _endSec = -1;
        _enhancement = new Enhancement();
    }

    /**
     * No range check; a negative argument makes that bound read as unset.
     */
    public VCPersist(int startTimeSec, int endTimeSec) {
        _startSec = startTimeSec;
        _endSec = endTimeSec;
        _enhancement = new Enhancement();
    }

    public boolean hasStartTime() {
        return _startSec >= 0;
    }
    public boolean hasEndTime() {
        return _endSec >= 0;
    }

    /**
     * Accepts any value; passing -1 clears the trim.
     */
    public void setStartTimeSec(int startSec) { _startSec = startSec; }
    public void setEndTimeSec(int endSec) { _endSec = endSec; }

    public int getStartTimeSec() { return _startSec; }
    public int getEndTimeSec() { return _endSec; }

    public Enhancement getEnhancement() {
        return _enhancement;
    }
    public void setEnhancement(Enhancement enh) { _enhancement = enh; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_startSec);
        dest.writeInt(_endSec);
        dest.writeValue(_enhancement);
    }
    private VCPersist(Parcel in) {
        _startSec = in.readInt();
        _endSec = in.readInt();
        // Enhancement's class loader lets readValue locate its creator; the order matches
        // writeToParcel.
        _enhancement = (Enhancement) in.readValue(Enhancement.class.getClassLoader());
    }
    public static final Creator<VCPersist> CREATOR = new Creator<VCPersist>() {
        @Override
        public VCPersist createFromParcel(Parcel in) {
            return new VCPersist(in);
        }

        @Override
        public VCPersist[] newArray(int size) {
            return new VCPersist[size];
        }
    };
}
