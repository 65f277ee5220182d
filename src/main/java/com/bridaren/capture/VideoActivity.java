/*
 * Plays the video from the intent's data URI in a loop, with a progress spinner until it is
 * prepared and a toolbar that hides after a short idle time. The activity is posted to a Handler
 * as a Runnable that ticks once a second; after DELAY ticks the action bar hides, and a touch on
 * the video resets the count and shows the bar again. Playback pauses in onPause and restarts in
 * onResume, and onDestroy removes the pending tick.
 */
package com.bridaren.capture;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class VideoActivity extends AppCompatActivity implements Runnable {

    private MediaController _controller;
    private VideoView _vv;
    private ProgressBar _progressBar;

    private Handler _handler;

    private Toolbar _toolbar;

    /**
     * Counts ticks since the last touch or hide; both run() and the touch listener reset it.
     */
    private int _ticks = 0;

    /**
     * DELAY_STEP is the number of seconds between ticks; DELAY is the tick count that triggers the
     * hide.
     */
    private final int DELAY_STEP = 1;
    private final int DELAY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Intent i = getIntent();
        Uri uri = i.getData();

        _toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(_toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        _toolbar.setBackgroundColor(Color.parseColor("#AA000000"));

        _progressBar = (ProgressBar) findViewById(R.id.progressBar);
        _progressBar.setVisibility(View.VISIBLE);

        _vv = (VideoView) findViewById(R.id.videoView);
        _vv.setVideoURI(uri);
        _controller = new MediaController(this);
        _controller.show(1000);
        _vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping means preparation happens only once, so the spinner is hidden for good
                // at this point.
                mp.setLooping(true);
                _progressBar.setVisibility(View.GONE);
            }
        });

        _handler = new Handler();
        // Starts the tick loop; run() reposts itself after each tick.
        _handler.postDelayed(this, DELAY_STEP * 1000);

        _vv.setMediaController(_controller);
        _vv.setOnTouchListener(_otl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (_handler != null) {
            // run() always reposts itself, so without this call the Handler would keep calling
            // into the activity after it is destroyed.
            _handler.removeCallbacks(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (_vv != null) {
            try {
                _vv.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (_vv != null) {
            try {
                // onResume also follows onCreate, so this starts the first playback too; VideoView
                // holds the start until the video is prepared.
                _vv.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void run() {
        // From a reset, ticks go 0 to 1, then 1 to 2, and on the third tick the bar hides. The
        // hide therefore comes two to three seconds after a touch, depending on where the tick
        // cycle is.
        if (_ticks >= DELAY) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            _ticks = 0;
        }
        _ticks++;
        _handler.postDelayed(this, DELAY_STEP * 1000);
    }

    private View.OnTouchListener _otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            _ticks = 0;

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            // Re-shows the controller with its default timeout only when it is already visible,
            // which extends its time on screen.
            if (_controller.isShowing() || _controller.isShown()) {
                _controller.show();
            }
            // Returning false leaves the touch unconsumed, so VideoView's own touch handling still
            // runs.
            return false;
        }
    };
}
