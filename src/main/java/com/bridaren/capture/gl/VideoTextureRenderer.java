/*
 * Renders frames from a SurfaceTexture through the inherited texture pipeline, drawing only after
 * a new frame has arrived. onFrameAvailable may run on another thread, so it sets a flag under the
 * instance lock. draw consumes that flag under the same lock, runs the pre-transform step inside
 * the lock and draws the textures outside it. Filter and text changes store their new values at
 * once but defer the GL work through runOnTextureThread.
 */
package com.bridaren.capture.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;

import com.bridaren.capture.gl.efx.shade.Filters;

public class VideoTextureRenderer extends TextureSurfacePlayer implements SurfaceTexture.OnFrameAvailableListener {

    private boolean frameAvailable = false;

    public VideoTextureRenderer(Context context, Object surface, boolean mask, boolean printLogo, Filters.Filter filter, String text, int color, Typeface tf) {
        super(context, surface, mask);
        setLogoEnabled(printLogo);
        _currentFilter = filter;
        _textGenerator.setText(text, color, tf);
    }

    @Override
    protected void surfaceCreated() {
        initGLComponents();
    }

    @Override
    protected void setupTexture(Context context) {
        super.setupTexture(context);
        // This registration comes after super.setupTexture so that videoTexture is ready. Without
        // this listener frameAvailable never becomes true, and draw always returns false.
        videoTexture.setOnFrameAvailableListener(this);
    }

    @Override
    protected boolean draw() {
        synchronized (this) {
            if (frameAvailable) {
                drawPreTransform();
                // The flag is cleared before the lock is released. A frame signalled while
                // drawPreTransform runs waits for the lock, then sets the flag again and is drawn
                // on the next call.
                frameAvailable = false;
            } else {
                return false;
            }
        }

        drawTextures();
        return true;
    }

    @Override
    public void changeFilter(final Filters.Filter filter) {
        _currentFilter = filter;
        runOnTextureThread(new Runnable() {
            @Override
            public void run() {
                changeFilterInternal(_currentFilter);
            }
        });
    }

    @Override
    public void changeTextGenerator(String text, int color, Typeface tf) {
        _textGenerator.setText(text, color, tf);
        runOnTextureThread(new Runnable() {
            @Override
            public void run() {
                if (_textGenerator.hasText())
                    generateTextTexture();
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            frameAvailable = true;
        }
    }
}
