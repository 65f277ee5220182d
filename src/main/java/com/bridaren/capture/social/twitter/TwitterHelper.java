package com.bridaren.capture.social.twitter;

import android.content.Context;
import android.util.Log;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Twitter through scribe's OAuth 1.0a. The app's consumer key and secret are not in the sources:
 * the values here are placeholders, so the service refuses until real ones are set.
 */
public class TwitterHelper {
    public static final String CONSUMER_KEY = "TWITTER_CONSUMER_KEY_PLACEHOLDER";
    public static final String CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET_PLACEHOLDER";
    public static final String CALLBACK_URL = "http://localhost/twitter";
    /** The app's own account, which "follow" follows. */
    public static final String APP_ACCOUNT = "capture";
    private static final String API = "https://api.twitter.com/1.1/";

    public static OAuthService getService() {
        return new ServiceBuilder().provider(TwitterApi.SSL.class)
                .apiKey(CONSUMER_KEY).apiSecret(CONSUMER_SECRET).callback(CALLBACK_URL).build();
    }

    /** Sends a signed POST to the API; true on a 200 answer. */
    static boolean post(String token, String secret, String path, String name, String value) {
        if (token == null || secret == null || token.isEmpty() || secret.isEmpty()) {
            return false;
        }
        try {
            OAuthService service = getService();
            OAuthRequest request = new OAuthRequest(Verb.POST, API + path);
            request.addBodyParameter(name, value);
            service.signRequest(new Token(token, secret), request);
            Response response = request.send();
            return response.getCode() == 200;
        } catch (Exception e) {
            Log.d("TwitterHelper", path + " failed: " + e);
            return false;
        }
    }

    public static boolean tweet(String token, String secret, String status) {
        return post(token, secret, "statuses/update.json", "status", status);
    }

    public static void followMe(Context context, String token, String secret) {
        post(token, secret, "friendships/create.json", "screen_name", APP_ACCOUNT);
    }
}
