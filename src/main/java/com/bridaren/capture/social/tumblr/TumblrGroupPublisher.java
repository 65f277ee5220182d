package com.bridaren.capture.social.tumblr;

import android.graphics.Color;

import com.bridaren.capture.R;
import com.bridaren.capture.social.Publisher;

/** The Tumblr row shown until the user signs in and the blogs replace it. */
public class TumblrGroupPublisher extends Publisher {
    public TumblrGroupPublisher() {
        super("Tumblr", "");
        _logoRes = R.drawable.publish_tumblr;
        _backgroundColor = Color.parseColor("#36465D");
    }
}
