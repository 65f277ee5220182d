/*
 * Publisher entry for Instagram with an empty description, its own logo drawable and a fixed
 * background colour.
 */
package com.bridaren.capture.social;

import android.graphics.Color;

import com.bridaren.capture.R;

public class InstagramSharePublisher extends Publisher {

    public InstagramSharePublisher() {
        super("Instagram", "");
        _logoRes = R.drawable.publish_instagram;
        _backgroundColor = Color.parseColor("#3c769e");
    }
}
