/*
 * Publisher entry for Google+ with an empty description, its own logo drawable and a fixed
 * background colour.
 */
package com.bridaren.capture.social;

import android.graphics.Color;

import com.bridaren.capture.R;

public class GooglePlusSharePublisher extends Publisher {

    public GooglePlusSharePublisher() {
        super("Google+", "");
        _logoRes = R.drawable.publish_gplus;
        _backgroundColor = Color.parseColor("#d53d32");
    }
}
