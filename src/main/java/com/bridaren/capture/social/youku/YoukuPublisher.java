/*
 * The Youku publishing row: a fixed title, an empty second argument, the Youku logo and a fixed
 * background colour.
 */
package com.bridaren.capture.social.youku;

import android.graphics.Color;

import com.bridaren.capture.R;
import com.bridaren.capture.social.Publisher;

public class YoukuPublisher extends Publisher {
    public YoukuPublisher() {
        super("Youku", "");
        _logoRes = R.drawable.publish_youku;
        _backgroundColor = Color.parseColor("#1F8CE6");
    }
}
