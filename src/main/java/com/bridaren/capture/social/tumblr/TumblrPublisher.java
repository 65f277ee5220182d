/*
 * A publishing row for one of the user's Tumblr blogs, with the blog's name as title, its avatar
 * URL, and the shared Tumblr logo and background colour.
 */
package com.bridaren.capture.social.tumblr;

import android.graphics.Color;

import com.bridaren.capture.R;
import com.bridaren.capture.social.Publisher;

/** One of the signed-in user's Tumblr blogs. */
public class TumblrPublisher extends Publisher {
    public String _blogName;
    public String _imageUrl;

    public TumblrPublisher(String blogName, String avatarUrl) {
        super(blogName, "");
        _blogName = blogName;
        _imageUrl = avatarUrl;
        _logoRes = R.drawable.publish_tumblr;
        _backgroundColor = Color.parseColor("#36465D");
    }
}
