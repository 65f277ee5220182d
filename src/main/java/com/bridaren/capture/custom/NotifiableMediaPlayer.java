/*
 * A MediaPlayer that sends its end of playback to an OnEndListener instead of the usual completion
 * listener. A manual stopRecord call fires the same callback.
 */
package com.bridaren.capture.custom;

import android.media.MediaPlayer;

public class NotifiableMediaPlayer extends MediaPlayer {

    private OnEndListener _listener;

    public NotifiableMediaPlayer() {
        super();
        // Calls super directly because the overridden setter below ignores everything.
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if(_listener != null) {
                    _listener.onEnd(mediaPlayer);
                }
            }
        });
    }

    /**
     * Ignored so that outside code cannot replace the internal listener that forwards to
     * OnEndListener.
     */
    @Override
    @Deprecated
    public void setOnCompletionListener(OnCompletionListener listener) {
        // do nothing
    }

    public void setOnEndListener(OnEndListener listener) {
        _listener = listener;
    }

    /**
     * Only notifies the listener; it does not stop or reset the player.
     */
    public void stopRecord() {
        if(_listener != null) {
            _listener.onEnd(this);
        }
    }

    public interface OnEndListener {
        public void onEnd(MediaPlayer mp);
    }
}
