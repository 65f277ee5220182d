/*
 * Pack subtype with the same two constructor shapes, each forwarding every argument to Pack; it
 * adds no fields or behaviour of its own.
 */
package com.bridaren.capture.model;

import com.bridaren.capture.custom.FilterValuePair;

public class PromoPack extends Pack {

    public PromoPack(String title, String text, String skuId, int previewImgResId, boolean reqsDownload, FilterValuePair ...sampleImgResIds) {
        super(title, text, skuId, previewImgResId, reqsDownload, sampleImgResIds);
    }

    public PromoPack(String title, String text, String skuId, int previewImgResId, boolean reqsDownload, boolean valuePack, FilterValuePair ...sampleImgResIds) {
        super(title, text, skuId, previewImgResId, reqsDownload, valuePack, sampleImgResIds);
    }

}
