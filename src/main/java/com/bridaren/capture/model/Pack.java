/*
 * Describes a purchasable filter pack: title, text, SKU, preview image resource, sample filter
 * pairs and flags for bought, sale, download need and value pack. New packs start not bought and
 * not on sale. It is Parcelable so it can pass between Android components; writeToParcel and the
 * private Parcel constructor must keep the same field order.
 */
package com.bridaren.capture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridaren.capture.custom.FilterValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Pack implements Parcelable {

    public String _packTitle;
    public String _packText;
    public int _packImgResId;
    public List<FilterValuePair> _sampleImgResIds;
    public String _packSKUId;
    public boolean _bought;
    public boolean _sale;
    public boolean _reqsDownload;
    public boolean _valuePack;


    public Pack(String packTitle, String packText, String skuId, int packPreviewImgResId, boolean reqsDownload, FilterValuePair ...sampleImgResIds) {
        _packTitle = packTitle;
        _packText = packText;
        _packSKUId = skuId;
        _packImgResId = packPreviewImgResId;
        _bought = false;
        _sale = false;
        _reqsDownload = reqsDownload;

        // Arrays.asList wraps the varargs array in a fixed-size list, so adding to or removing
        // from _sampleImgResIds throws for packs built with samples; the empty case gets a
        // growable ArrayList.
        if (sampleImgResIds.length > 0) {
            _sampleImgResIds = Arrays.asList(sampleImgResIds);
        } else _sampleImgResIds = new ArrayList<>();

        _valuePack = false;
    }

    /**
     * Delegates to the first constructor, then overwrites the value-pack flag that it set to
     * false.
     */
    public Pack(String packTitle, String packText, String skuId, int packPreviewImgResId, boolean reqsDownload, boolean valuePack, FilterValuePair ...sampleImgResIds) {
        this(packTitle, packText, skuId, packPreviewImgResId, reqsDownload, sampleImgResIds);
        _valuePack = valuePack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_packTitle);
        dest.writeString(_packText);
        dest.writeString(_packSKUId);
        dest.writeInt(_packImgResId);
        // Booleans travel as the ints 1 or 0; the reader treats only 1 as true.
        dest.writeInt( (_bought ? 1 : 0) );
        dest.writeInt( (_sale ? 1 : 0) );
        dest.writeInt( (_reqsDownload ? 1 : 0) );
        dest.writeInt( (_valuePack ? 1 : 0) );
        // Written last, after all scalar fields; the reader rebuilds it with
        // FilterValuePair.CREATOR.
        dest.writeTypedList(_sampleImgResIds);
    }

    private Pack(Parcel in) {
        _packTitle = in.readString();
        _packText = in.readString();
        _packSKUId = in.readString();
        _packImgResId = in.readInt();
        _bought = (in.readInt() == 1);
        _sale = (in.readInt() == 1);
        _reqsDownload = (in.readInt() == 1);
        _valuePack = (in.readInt() == 1);
        // readTypedList fills an existing list, so a fresh ArrayList is made first; after
        // unparceling the sample list is growable.
        _sampleImgResIds = new ArrayList<>();
        in.readTypedList(_sampleImgResIds, FilterValuePair.CREATOR);
    }

    public static final Creator<Pack> CREATOR = new Creator<Pack>() {
        @Override
        public Pack createFromParcel(Parcel in) {
            return new Pack(in);
        }

        @Override
        public Pack[] newArray(int size) {
            return new Pack[size];
        }
    };
}
