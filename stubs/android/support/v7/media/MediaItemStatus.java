/*
 * Stand-in for the support library's MediaItemStatus (mediarouter-v7, not served at a version
 * that fits): the playback state of an item on a route.
 */
package android.support.v7.media;

public final class MediaItemStatus {
    public static final int PLAYBACK_STATE_PENDING = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_BUFFERING = 3;
    public static final int PLAYBACK_STATE_FINISHED = 4;
    public static final int PLAYBACK_STATE_CANCELED = 5;
    public static final int PLAYBACK_STATE_INVALIDATED = 6;
    public static final int PLAYBACK_STATE_ERROR = 7;

    private final int _state;

    MediaItemStatus(int state) {
        _state = state;
    }

    public int getPlaybackState() {
        return _state;
    }
}
