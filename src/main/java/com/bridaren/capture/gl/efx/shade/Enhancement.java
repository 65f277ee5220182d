/*
 * Holds six auto white-balance values: red min and max, then green, then blue. A negative value
 * means the value is unknown. They start at -1 and can be set from 0..255 ints, which are scaled
 * to 0..1, or copied from a float list. They round-trip through a comma-joined string and a Parcel
 * list.
 */
package com.bridaren.capture.gl.efx.shade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class Enhancement implements Parcelable {
    private ArrayList<Float> _autoWBVals = new ArrayList<Float>();

    public Enhancement() {
        for (int k = 0; k < 6; k++) {
            _autoWBVals.add(-1.0f);
        }
    }

    public void setAutoWB(int[] array) {
        _autoWBVals.clear();
        // Any other length marks all six values unknown.
        for (int k = 0; k < 6; k++)
            _autoWBVals.add(array.length == 6 ? array[k] / 255f : -1.0f);
    }

    /**
     * Copies the list as given. The getters and isAutoWBAvailable assume at least six entries, so
     * a shorter list makes them throw IndexOutOfBoundsException.
     */
    public void setAutoWB(ArrayList<Float> array) {
        _autoWBVals.clear();
        _autoWBVals.addAll(array);
    }

    /**
     * Returns a list only if the string splits into exactly six parseable floats. A parse failure
     * breaks the loop early, so the size check then yields null. For example, "1,2,3" and
     * "1,x,3,4,5,6" both give null.
     */
    public static ArrayList<Float> parseAutoWB(String data) {
        String[] strArr = data.split(",");
        if (strArr.length == 6) {
            ArrayList<Float> array = new ArrayList<>();
            for (String s : strArr) {
                try {
                    array.add(Float.valueOf(s));
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (array.size() == 6)
                return array;
        }
        return null;
    }

    public String getAutoWBString() {
        return TextUtils.join(",", _autoWBVals);
    }

    /**
     * A single -1, whether from the constructor or from an int array of the wrong length, makes
     * this false.
     */
    public boolean isAutoWBAvailable() {
        return _autoWBVals.get(0) >= 0 && _autoWBVals.get(1) >= 0 && _autoWBVals.get(2) >= 0 && _autoWBVals.get(3) >= 0 && _autoWBVals.get(4) >= 0 && _autoWBVals.get(5) >= 0;
    }

    public float getRedVMin() {
        return _autoWBVals.get(0);
    }

    public float getRedVMax() {
        return _autoWBVals.get(1);
    }

    public float getGreenVMin() {
        return _autoWBVals.get(2);
    }

    public float getGreenVMax() {
        return _autoWBVals.get(3);
    }

    public float getBlueVMin() {
        return _autoWBVals.get(4);
    }

    public float getBlueVMax() {
        return _autoWBVals.get(5);
    }

    //----------------Parcelable---------------------

    public static final Parcelable.Creator<Enhancement> CREATOR = new Parcelable.Creator<Enhancement>() {
        @Override
        public Enhancement createFromParcel(Parcel in) {
            return new Enhancement(in);
        }

        @Override
        public Enhancement[] newArray(int size) {
            return new Enhancement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(_autoWBVals);
    }

    /**
     * This constructor skips the no-arg constructor, so the list starts empty and holds exactly
     * what writeToParcel wrote.
     */
    private Enhancement(Parcel in) {
        in.readList(_autoWBVals, Float.class.getClassLoader());
    }
}
