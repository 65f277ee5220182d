/*
 * Stand-in for the support library's media router (mediarouter-v7, not served at a version that
 * fits): the control categories a route selector asks for.
 */
package android.support.v7.media;

public final class MediaControlIntent {
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";

    private MediaControlIntent() {
    }
}
