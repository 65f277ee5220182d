/*
 * Publisher entry for Facebook with an empty description, the publish_fb logo and a fixed
 * background colour.
 */
package com.bridaren.capture.social.facebook;

import android.graphics.Color;

import com.bridaren.capture.R;
import com.bridaren.capture.social.Publisher;

public class FacebookPublisher extends Publisher {

    public FacebookPublisher() {
        super("Facebook", "");
        _logoRes = R.drawable.publish_fb;
        _backgroundColor = Color.parseColor("#3B5998");
    }
}
