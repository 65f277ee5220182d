/*
 * Stand-in for the support library's MediaSessionStatus (mediarouter-v7, not served at a version
 * that fits): whether a session on a route is active.
 */
package android.support.v7.media;

public final class MediaSessionStatus {
    public static final int SESSION_STATE_ACTIVE = 0;
    public static final int SESSION_STATE_ENDED = 1;

    private final int _state;

    MediaSessionStatus(int state) {
        _state = state;
    }

    public int getSessionState() {
        return _state;
    }
}
