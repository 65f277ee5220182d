/*
 * Holds one video's edit settings (music offset, audio and enhance flags, a colour filter, and
 * overlay text with its font and colour) and carries them across Android Parcels. Callers change a
 * single shared instance through the setters. writeToParcel and the private Parcel constructor
 * must handle the seven values in the same order and with the same encodings. The filter crosses
 * the Parcel only as its id, and Filters.getFilter turns that id back into a filter on the
 * receiving side.
 */
package com.bridaren.capture.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.helper.FontFactory;

public class VideoPersist implements Parcelable {
    private int _musicStartSec;
    private boolean _hasAudio;
    private Filters.Filter _filter;
    private boolean _shouldEnhance;
    private String _text;
    private String _fontPath;
    private int _textColor;

    /**
     * These defaults leave a non-null filter, which writeToParcel needs because it calls
     * _filter.getId().
     */
    public VideoPersist() {
        _musicStartSec = 0;
        _hasAudio = true;
        _shouldEnhance = false;
        _filter = Filters.noFilter();
        _text = "";
        _fontPath = FontFactory.ROBOTO_CONDENSED_BOLD;
        _textColor = Color.WHITE;
    }

    public VideoPersist(int musicStartSec, boolean hasAudio, boolean shouldEnhance, Filters.Filter filter, @NonNull String text, String fontPath, int textColor) {
        _musicStartSec = musicStartSec;
        _hasAudio = hasAudio;
        _filter = filter;
        _shouldEnhance = shouldEnhance;
        _text = text;
        _fontPath = fontPath;
        _textColor = textColor;
    }

    public void setMusicStartTimeSec(int startSec) {
        _musicStartSec = startSec;
    }

    public void setHasAudio(boolean hasAudio) {
        _hasAudio = hasAudio;
    }

    public void setFilter(Filters.Filter filter) {
        _filter = filter;
    }

    public int getMusicStartTimeSec() {
        return _musicStartSec;
    }

    public boolean getHasAudio() {
        return _hasAudio;
    }

    public Filters.Filter getFilter() {
        return _filter;
    }

    public boolean getShouldEnhance() {
        return _shouldEnhance;
    }

    public void setShouldEnhance(boolean shouldEnhance) {
        _shouldEnhance = shouldEnhance;
    }

    /**
     * Flips the current flag, so two calls in a row restore the original value.
     */
    public void toggleShouldEnhance() {
        _shouldEnhance = !_shouldEnhance;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public String getFontPath() {
        return _fontPath;
    }

    public void setFontPath(String fontPath) {
        _fontPath = fontPath;
    }

    public int getTextColor() {
        return _textColor;
    }

    public void setTextColor(int textColor) {
        _textColor = textColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as the ints 1 or 0, and the filter goes out as its id. This write order
        // must match the Parcel constructor field for field, or every later value is read into the
        // wrong field.
        dest.writeInt(_musicStartSec);
        dest.writeInt(_hasAudio ? 1 : 0);
        dest.writeInt(_filter.getId());
        dest.writeInt(_shouldEnhance ? 1 : 0);
        dest.writeString(_text);
        dest.writeString(_fontPath);
        dest.writeInt(_textColor);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel. It delegates to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<VideoPersist> CREATOR
            = new Parcelable.Creator<VideoPersist>() {
        public VideoPersist createFromParcel(Parcel in) {
            return new VideoPersist(in);
        }

        public VideoPersist[] newArray(int size) {
            return new VideoPersist[size];
        }
    };

    private VideoPersist(Parcel in) {
        _musicStartSec = in.readInt();
        // Only the exact int 1 reads back as true; every other value gives false.
        _hasAudio = in.readInt() == 1;
        int filterId = in.readInt();
        // The filter object is looked up again by id rather than carried across.
        _filter = Filters.getFilter(filterId);
        _shouldEnhance = in.readInt() == 1;
        _text = in.readString();
        _fontPath = in.readString();
        _textColor = in.readInt();
    }
}
