/*
 * Stand-in for the support library's RemotePlaybackClient (mediarouter-v7, not served at a version
 * that fits). The TV is a device that can't be had here: sessions and play, pause, resume, stop
 * and status are answered on the main looper, and play first fetches the URL, as a TV would, so a
 * run can see the phone's server answer; an unreachable URL is reported as an error.
 */
package android.support.v7.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotePlaybackClient {
    private final MediaRouter.RouteInfo _route;
    private final Handler _main = new Handler(Looper.getMainLooper());
    private StatusCallback _statusCallback;
    private String _sessionId;
    private int _items = 0;

    public RemotePlaybackClient(Context context, MediaRouter.RouteInfo route) {
        _route = route;
    }

    public void setStatusCallback(StatusCallback callback) {
        _statusCallback = callback;
    }

    public boolean isRemotePlaybackSupported() {
        return _route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
    }

    /**
     * This stub always answers true; the library's client answers from whether the route supports
     * the session control actions.
     */
    public boolean isSessionManagementSupported() {
        return true;
    }

    public void startSession(Bundle extras, final SessionActionCallback callback) {
        _sessionId = String.valueOf(System.nanoTime());
        final String id = _sessionId;
        _main.post(new Runnable() {
            @Override
            public void run() {
                if (_statusCallback != null) _statusCallback.onSessionChanged(id);
                callback.onResult(null, id, new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE));
            }
        });
    }

    public void endSession(Bundle extras, SessionActionCallback callback) {
        _route.playbackState = MediaItemStatus.PLAYBACK_STATE_CANCELED;
        answer(callback, MediaSessionStatus.SESSION_STATE_ENDED);
        _sessionId = null;
    }

    /**
     * This stub ignores mimeType, metadata, positionMs and extras and does not send a play request
     * to the route, as the library's client does. Instead it fetches the first 1024 bytes of the
     * URL itself on a new thread. A response of 200 or 206 counts as playing; any other code, or
     * -1 on an IOException, is reported through onError.
     */
    public void play(final Uri contentUri, String mimeType, Bundle metadata, long positionMs, Bundle extras, final ItemActionCallback callback) {
        final String itemId = String.valueOf(++_items);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(contentUri.toString()).openConnection();
                    connection.setRequestProperty("Range", "bytes=0-1023");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    code = connection.getResponseCode();
                    connection.getInputStream().close();
                    connection.disconnect();
                } catch (IOException e) {
                    code = -1;
                }
                final int responseCode = code;
                _main.post(new Runnable() {
                    @Override
                    public void run() {
                        _route.lastResponseCode = responseCode;
                        if (responseCode == 200 || responseCode == 206) {
                            _route.playingUrl = contentUri.toString();
                            _route.playbackState = MediaItemStatus.PLAYBACK_STATE_PLAYING;
                            callback.onResult(null, _sessionId, new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE),
                                    itemId, new MediaItemStatus(MediaItemStatus.PLAYBACK_STATE_PLAYING));
                        } else {
                            _route.playbackState = MediaItemStatus.PLAYBACK_STATE_ERROR;
                            callback.onError("The TV could not load " + contentUri, responseCode, null);
                        }
                    }
                });
            }
        }).start();
    }

    public void getStatus(final String itemId, Bundle extras, final ItemActionCallback callback) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null, _sessionId, new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE),
                        itemId, new MediaItemStatus(_route.playbackState));
            }
        });
    }

    public void pause(Bundle extras, SessionActionCallback callback) {
        _route.playbackState = MediaItemStatus.PLAYBACK_STATE_PAUSED;
        answer(callback, MediaSessionStatus.SESSION_STATE_ACTIVE);
    }

    public void resume(Bundle extras, SessionActionCallback callback) {
        _route.playbackState = MediaItemStatus.PLAYBACK_STATE_PLAYING;
        answer(callback, MediaSessionStatus.SESSION_STATE_ACTIVE);
    }

    public void stop(Bundle extras, SessionActionCallback callback) {
        _route.playbackState = MediaItemStatus.PLAYBACK_STATE_CANCELED;
        _route.playingUrl = null;
        answer(callback, MediaSessionStatus.SESSION_STATE_ACTIVE);
    }

    private void answer(final SessionActionCallback callback, final int state) {
        final String id = _sessionId;
        _main.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null, id, new MediaSessionStatus(state));
            }
        });
    }

    /**
     * This stub only drops the status callback, whereas the library's client also unregisters the
     * receiver it listens on.
     */
    public void release() {
        _statusCallback = null;
    }

    public static abstract class ActionCallback {
        public void onError(String error, int code, Bundle data) {
        }
    }

    public static abstract class SessionActionCallback extends ActionCallback {
        public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
        }
    }

    public static abstract class ItemActionCallback extends ActionCallback {
        public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
        }
    }

    public static abstract class StatusCallback {
        public void onItemStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
        }

        public void onSessionStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
        }

        public void onSessionChanged(String sessionId) {
        }
    }
}
