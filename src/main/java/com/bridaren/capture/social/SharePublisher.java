/*
 * Generic share entry with a caller-given title, the publish_share logo and a fixed background
 * colour.
 */
package com.bridaren.capture.social;

import android.graphics.Color;

import com.bridaren.capture.R;

public class SharePublisher extends Publisher {

    public SharePublisher(String title) {
        super(title, "");
        _logoRes = R.drawable.publish_share;
        _backgroundColor = Color.parseColor("#424242");
    }
}
