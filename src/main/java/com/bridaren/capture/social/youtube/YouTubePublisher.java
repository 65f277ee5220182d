/*
 * The YouTube publishing row: a fixed title, an empty second argument, the YouTube logo and a
 * fixed background colour.
 */
package com.bridaren.capture.social.youtube;

import android.graphics.Color;

import com.bridaren.capture.R;
import com.bridaren.capture.social.Publisher;

public class YouTubePublisher extends Publisher {
    public YouTubePublisher() {
        super("YouTube", "");
        _logoRes = R.drawable.publish_youtube;
        _backgroundColor = Color.parseColor("#E52D27");
    }
}
