/*
 * Publisher with a caller-given title and the publish_play logo; its background colour stays -1.
 */
package com.bridaren.capture.social;

import com.bridaren.capture.R;

public class PlayPublisher extends Publisher {

    public PlayPublisher(String title) {
        super(title, "");
        _logoRes = R.drawable.publish_play;
    }
}
