/*
 * Stand-in for the support library's MediaSessionStatus (mediarouter-v7, not served at a version
 * that fits): the status handed with a session callback; the app reads nothing from it.
 */
package android.support.v7.media;

public final class MediaSessionStatus {
    public static final int SESSION_STATE_ACTIVE = 0;
    public static final int SESSION_STATE_ENDED = 1;

    MediaSessionStatus(int state) {
    }
}
