/*
 * Publisher entry for the journal target, with a fixed title and description, the publish_journey
 * logo and a fixed background colour.
 */
package com.bridaren.capture.social.journey;

import android.graphics.Color;

import com.bridaren.capture.R;
import com.bridaren.capture.social.Publisher;

public class JourneyPublisher extends Publisher {

    public JourneyPublisher() {
        super("Journey", "Journal / Diary");
        _logoRes = R.drawable.publish_journey;
        _backgroundColor = Color.parseColor("#31aecb");
    }
}
