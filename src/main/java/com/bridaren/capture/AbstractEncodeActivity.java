package com.bridaren.capture;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridaren.capture.gl.ExtractDecodeEditEncodeMux;
import com.bridaren.capture.helper.Helper;

import org.ffmpeg.android.FFmpegController2;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The import and export screens: a progress bar, a message and a thumbnail while a worker thread
 * runs. Only the first of error, done or exit acts; after it hasCancelled() is true and the worker
 * stops. Back cancels the running work and ends the screen as an exit.
 */
public abstract class AbstractEncodeActivity extends AppCompatActivity {
    protected FFmpegController2 _fc, _fc2;
    protected ExtractDecodeEditEncodeMux _ee;

    private final AtomicBoolean _ended = new AtomicBoolean(false);
    private final Object _progressLock = new Object();
    private int _progress = 0;
    private ProgressBar _progressBar;
    private TextView _message;
    private ImageView _thumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode);
        _progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        _message = (TextView) findViewById(R.id.textView1);
        _thumbnail = (ImageView) findViewById(R.id.imageView1);
        try {
            _fc = new FFmpegController2(this, Helper.getInternalCacheFolder(this));
            _fc2 = new FFmpegController2(this, Helper.getInternalCacheFolder(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected abstract void onError(int statusCode);

    protected abstract void onSuccess(double time);

    protected abstract void onExit();

    protected void setMessageText(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _message.setText(resId);
            }
        });
    }

    protected void setThumbnail(final Drawable drawable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _thumbnail.setImageDrawable(drawable);
            }
        });
    }

    protected void setMyProgress(int progress) {
        synchronized (_progressLock) {
            _progress = Math.max(0, Math.min(100, progress));
        }
        postProgress();
    }

    protected void addProgress(int delta) {
        synchronized (_progressLock) {
            _progress = Math.max(0, Math.min(100, _progress + delta));
        }
        postProgress();
    }

    private void postProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (_progressLock) {
                    _progressBar.setProgress(_progress);
                }
            }
        });
    }

    /** True once the work has ended in an error, success or exit, or was cancelled. */
    protected boolean hasCancelled() {
        return _ended.get();
    }

    protected void handlingError(final int statusCode) {
        end(new Runnable() {
            @Override
            public void run() {
                onError(statusCode);
            }
        });
    }

    protected void handlingDone(final double time) {
        end(new Runnable() {
            @Override
            public void run() {
                onSuccess(time);
            }
        });
    }

    protected void handlingExit() {
        end(new Runnable() {
            @Override
            public void run() {
                onExit();
            }
        });
    }

    /** Runs the ending on the UI thread, if it is the first one. */
    private void end(Runnable ending) {
        if (_ended.compareAndSet(false, true)) {
            runOnUiThread(ending);
        }
    }

    protected void finishWithTransition() {
        if (Helper.isAndroidL()) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (_fc != null) _fc.stopProcess();
        if (_fc2 != null) _fc2.stopProcess();
        if (_ee != null) _ee.cancel();
        handlingExit();
    }
}
