/*
 * Base model for one share target in a list: a title and description, checked, loading and
 * publishable flags, and an optional logo drawable id and background colour. A value of -1 marks
 * the logo or colour as absent. Subclasses call a super constructor and then set the logo and
 * colour fields directly, since all fields are public. Parcel support is split into the protected
 * writeMyParcel and readMyParcel, which must keep the same field order. CREATOR here always builds
 * a plain Publisher.
 */
package com.bridaren.capture.social;

import android.os.Parcel;
import android.os.Parcelable;

public class Publisher implements Parcelable {
    public boolean _isChecked;
    public boolean _isLoading;
    public boolean _isPublishable;
    public String _description;
    public String _title;
    public int _logoRes;
    public int _backgroundColor;

    /**
     * Every constructor sets _logoRes and _backgroundColor to -1, the marker that hasGotLogoRes
     * and hasGotBackgroundColor test.
     */
    public Publisher() {
        _isChecked = false;
        _isLoading = false;
        _isPublishable = false;
        _description = "";
        _title = "";
        _logoRes = -1;
        _backgroundColor = -1;
    }

    public Publisher(String title, String description) {
        _title = title;
        _isChecked = false;
        _isLoading = false;
        _isPublishable = false;
        _description = description;
        _logoRes = -1;
        _backgroundColor = -1;
    }

    public Publisher(String title, boolean isPublishable) {
        _title = title;
        _isPublishable = isPublishable;
        _isChecked = false;
        _isLoading = false;
        _description = "";
        _logoRes = -1;
        _backgroundColor = -1;
    }

    public boolean hasGotLogoRes() {
        return _logoRes != -1;
    }

    /**
     * In ARGB, -1 is 0xFFFFFFFF, which is opaque white, so a white background reads as no colour
     * here.
     */
    public boolean hasGotBackgroundColor() {
        return _backgroundColor != -1;
    }

    /**
     * Writes the title, the description, the three flags as single bytes, then the logo id and the
     * colour. readMyParcel consumes exactly this sequence.
     */
    protected void writeMyParcel(Parcel dest) {
        dest.writeString(_title);
        dest.writeString(_description);
        dest.writeByte((byte) (_isPublishable ? 1 : 0));
        dest.writeByte((byte) (_isLoading ? 1 : 0));
        dest.writeByte((byte) (_isChecked ? 1 : 0));
        dest.writeInt(_logoRes);
        dest.writeInt(_backgroundColor);
    }

    protected void readMyParcel(Parcel in) {
        _title = in.readString();
        _description = in.readString();
        // Any non-zero byte reads back as true.
        _isPublishable = in.readByte() != 0;
        _isLoading = in.readByte() != 0;
        _isChecked = in.readByte() != 0;
        _logoRes = in.readInt();
        _backgroundColor = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMyParcel(dest);
    }

    public static final Creator<Publisher> CREATOR = new Creator<Publisher>() {
        @Override
        public Publisher createFromParcel(Parcel in) {
            return new Publisher(in);
        }

        @Override
        public Publisher[] newArray(int size) {
            return new Publisher[size];
        }
    };

    private Publisher(Parcel in) {
        readMyParcel(in);
    }
}
