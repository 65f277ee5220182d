package com.bridaren.capture.social.youku;

/**
 * The app's Youku client. The real id and secret are not in the sources: these are placeholders,
 * and the sign-in and upload fail until real ones are set.
 */
public class YoukuHelper {
    public static final String CLIENT_ID = "YOUKU_CLIENT_ID_PLACEHOLDER";
    public static final String CLIENT_SECRET = "YOUKU_CLIENT_SECRET_PLACEHOLDER";
    public static final String REDIRECT_URI = "http://localhost/youku";
    public static final String AUTHORIZE_URL = "https://openapi.youku.com/v2/oauth2/authorize";
}
