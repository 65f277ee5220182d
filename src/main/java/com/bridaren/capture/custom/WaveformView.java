package com.bridaren.capture.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bridaren.capture.cheapsound.CheapSoundFile;

/**
 * The waveform of a song, one pixel per frame, scrolled so that the chosen start is at the left.
 * The part as long as the video is highlighted, and a marker shows where playback is.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    private final Paint _selectedPaint = new Paint();
    private final Paint _unselectedPaint = new Paint();
    private final Paint _playbackPaint = new Paint();
    private WaveformListener _listener;
    private CheapSoundFile _soundFile;
    private float[] _heights = new float[0];
    private int _videoLengthInSec;
    private int _maxWaveHeight = 200;
    private int _start = 0;
    private int _playback = -1;

    public WaveformView(Context context) {
        super(context);
        setup();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        _selectedPaint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        _unselectedPaint.setColor(Color.rgb(0x90, 0xA4, 0xAE));
        _playbackPaint.setColor(Color.BLACK);
        _playbackPaint.setStrokeWidth(2f);
    }

    public void setVideoLengthInSec(int seconds) {
        _videoLengthInSec = seconds;
    }

    public void setMaxWaveHeight(int height) {
        _maxWaveHeight = height;
    }

    public void setListener(WaveformListener listener) {
        _listener = listener;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        _soundFile = soundFile;
    }

    /** Scales the frame gains to 0..1 heights. */
    public void recomputeHeights(float density) {
        int[] gains = _soundFile.getFrameGains();
        int max = 1;
        int min = Integer.MAX_VALUE;
        for (int g : gains) {
            max = Math.max(max, g);
            min = Math.min(min, g);
        }
        _heights = new float[gains.length];
        float range = Math.max(1, max - min);
        for (int i = 0; i < gains.length; i++) {
            _heights[i] = (gains[i] - min) / range;
        }
    }

    private int totalPixels() {
        return _soundFile == null ? 0 : _soundFile.getNumFrames();
    }

    private int windowPixels() {
        return secondsToPixels(_videoLengthInSec);
    }

    /**
     * Moves the start to the fraction of the song. When the video-long window would pass the end,
     * the start stops there and the fraction it stopped at is returned; otherwise 0.
     */
    public float setParameters(float fraction) {
        int total = totalPixels();
        if (total == 0) {
            return 0;
        }
        int start = (int) (fraction * total);
        int last = Math.max(0, total - windowPixels());
        if (start > last) {
            _start = last;
            return (float) last / total;
        }
        _start = Math.max(0, start);
        return 0;
    }

    public int getStart() {
        return _start;
    }

    public double pixelsToSeconds(int pixels) {
        if (_soundFile == null) {
            return 0;
        }
        return (double) pixels * _soundFile.getSamplesPerFrame() / _soundFile.getSampleRate();
    }

    private int secondsToPixels(double seconds) {
        if (_soundFile == null) {
            return 0;
        }
        return (int) (seconds * _soundFile.getSampleRate() / _soundFile.getSamplesPerFrame() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    /** The pixel of the song that is playing, or -1 to hide the marker. */
    public void setPlayback(int pixels) {
        _playback = pixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_soundFile == null) {
            return;
        }
        int height = getHeight();
        int center = height / 2;
        float scale = Math.min(_maxWaveHeight, height) / 2f;
        int window = windowPixels();
        for (int x = 0; x < getWidth() && _start + x < _heights.length; x++) {
            float h = Math.max(1f, _heights[_start + x] * scale);
            canvas.drawLine(x, center - h, x, center + h, x < window ? _selectedPaint : _unselectedPaint);
        }
        if (_playback >= 0) {
            float x = _playback - _start;
            canvas.drawLine(x, 0, x, height, _playbackPaint);
        }
        if (_listener != null) {
            _listener.waveformDraw();
        }
    }
}
