/*
 * Holds a filter together with an integer value and makes the pair Parcelable, so it can travel in
 * a Bundle or Intent. writeToParcel and the private Parcel constructor must use the same order:
 * filter first, then the int.
 */
package com.bridaren.capture.custom;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridaren.capture.gl.efx.shade.Filters;

/**
 * Current Filter and it's value.
 * Used to be stored in a Parcelable object
 *
 *
 */
public class FilterValuePair implements Parcelable {

    private Filters.Filter _filter;
    private int _value;

    public FilterValuePair(Filters.Filter filter, int value){
        this._filter = filter;
        this._value = value;
    }

    public Filters.Filter getFilter(){
        return _filter;
    }

    public int getValue(){
        return _value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the filter's type along with its data. The constructor reads it back
        // with readValue using Filter's class loader.
        dest.writeValue(_filter);
        dest.writeInt(_value);
    }

    /**
     * Android looks up a static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FilterValuePair> CREATOR
            = new Parcelable.Creator<FilterValuePair>() {
        public FilterValuePair createFromParcel(Parcel in) {
            return new FilterValuePair(in);
        }

        public FilterValuePair[] newArray(int size) {
            return new FilterValuePair[size];
        }
    };

    /**
     * The read order mirrors writeToParcel; reordering either side corrupts the value.
     */
    private FilterValuePair(Parcel in) {
        this._filter = (Filters.Filter) in.readValue(Filters.Filter.class.getClassLoader());
        this._value = in.readInt();
    }
}
