package com.bridaren.capture.social.tumblr;

import android.content.Context;
import android.util.Log;

import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.VideoPost;

import java.io.File;

/**
 * Tumblr through jumblr. The app's consumer key and secret are not in the sources: the values
 * here are placeholders, so the service refuses until real ones are set.
 */
public class TumblrHelper {
    public static final String CONSUMER_KEY = "TUMBLR_CONSUMER_KEY_PLACEHOLDER";
    public static final String CONSUMER_SECRET = "TUMBLR_CONSUMER_SECRET_PLACEHOLDER";
    public static final String CALLBACK_URL = "http://localhost/tumblr";
    /** The app's own blog, which "follow" follows. */
    public static final String APP_BLOG = "capture";

    public static JumblrClient getClient(String token, String tokenSecret) {
        if (token == null || tokenSecret == null || token.isEmpty() || tokenSecret.isEmpty()) {
            return null;
        }
        JumblrClient client = new JumblrClient(CONSUMER_KEY, CONSUMER_SECRET);
        client.setToken(token, tokenSecret);
        return client;
    }

    public static void followMe(Context context, JumblrClient client) {
        try {
            client.follow(APP_BLOG);
        } catch (Exception e) {
            Log.d("TumblrHelper", "Follow failed: " + e);
        }
    }

    /** Posts the video to the blog; false on any failure or without a client. */
    public static boolean publish(Context context, JumblrClient client, String blogName, File video, String caption) {
        if (client == null || video == null || !video.exists()) {
            return false;
        }
        try {
            VideoPost post = client.newPost(blogName, VideoPost.class);
            post.setData(video);
            post.setCaption(caption);
            post.save();
            return true;
        } catch (Exception e) {
            Log.d("TumblrHelper", "Publish failed: " + e);
            return false;
        }
    }
}
