package com.bridaren.capture;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.io.File;

/**
 * Picks the background music: the list of the device's songs, then the trim screen that chooses
 * where the video-long part starts. Started for a result with the video's length in seconds.
 */
public class AudioPickerActivity extends AppCompatActivity {
    public static final String BUNDLE_KEY_VIDEO_LENGTH_IN_SEC = "BUNDLE_KEY_VIDEO_LENGTH_IN_SEC";

    private int _videoLengthInSec;
    private View _progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_picker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        _progressBar = findViewById(R.id.progressBar1);
        _videoLengthInSec = getIntent().getIntExtra(BUNDLE_KEY_VIDEO_LENGTH_IN_SEC, 0);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment, AudioPickerFileFragment.newInstance(_videoLengthInSec))
                    .commit();
        }
    }

    public void showProgressBar(boolean show) {
        _progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSnackbar(int resId, int length) {
        Snackbar.make(findViewById(R.id.coordinatorLayout), resId, length).show();
    }

    public void proceedToTrim(File file) {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment, AudioPickerTrimFragment.newInstance(file, _videoLengthInSec))
                .addToBackStack(null)
                .commit();
    }

    public void backToPicker() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
