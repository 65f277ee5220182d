package com.bridaren.capture.gl;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The texture renderer on an EGL window surface of its own (a SurfaceTexture or Surface from a
 * view), drawn by a thread of its own until stopped. Work that needs the GL context is queued with
 * runOnTextureThread.
 */
public abstract class TextureSurfacePlayer extends AbstractTextureRenderer implements Runnable {
    private static final String TAG = "TextureSurfacePlayer";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final Object _surface;
    private final boolean _mask;
    private final List<Runnable> _queue = new ArrayList<>();
    private volatile boolean _running = true;
    private final Thread _thread;

    private EGLDisplay _eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext _eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface _eglSurface = EGL14.EGL_NO_SURFACE;

    /** mask keeps the picture to the 16:9 frame of the video inside the surface. */
    public TextureSurfacePlayer(Context context, Object surface, boolean mask) {
        super(context);
        _surface = surface;
        _mask = mask;
        _thread = new Thread(this, TAG);
        _thread.start();
    }

    /** Called on the texture thread once the GL context is current. */
    protected abstract void surfaceCreated();

    /** Draws one frame; false when there was nothing new to draw. */
    protected abstract boolean draw();

    public void runOnTextureThread(Runnable r) {
        synchronized (_queue) {
            _queue.add(r);
        }
    }

    /** Stops the drawing thread and frees its GL resources. */
    public void stop() {
        _running = false;
    }

    public void setSurfaceSize(int width, int height) {
        if (_mask) {
            int maskedHeight = Math.min(height, width * 9 / 16);
            setSize(Math.min(width, maskedHeight * 16 / 9), maskedHeight);
        } else {
            setSize(width, height);
        }
    }

    @Override
    public void run() {
        if (!initEGL()) {
            Log.e(TAG, "No EGL surface; nothing is drawn");
            return;
        }
        surfaceCreated();
        while (_running) {
            List<Runnable> work;
            synchronized (_queue) {
                work = new ArrayList<>(_queue);
                _queue.clear();
            }
            for (Runnable r : work) {
                r.run();
            }
            if (draw()) {
                EGL14.eglSwapBuffers(_eglDisplay, _eglSurface);
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        release();
        EGL14.eglMakeCurrent(_eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(_eglDisplay, _eglSurface);
        EGL14.eglDestroyContext(_eglDisplay, _eglContext);
        EGL14.eglTerminate(_eglDisplay);
    }

    private boolean initEGL() {
        _eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (_eglDisplay == null || !EGL14.eglInitialize(_eglDisplay, version, 0, version, 1)) {
            return false;
        }
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(_eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return false;
        }
        _eglContext = EGL14.eglCreateContext(_eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        _eglSurface = EGL14.eglCreateWindowSurface(_eglDisplay, configs[0], _surface, new int[]{EGL14.EGL_NONE}, 0);
        return _eglContext != null && _eglSurface != null
                && EGL14.eglMakeCurrent(_eglDisplay, _eglSurface, _eglSurface, _eglContext);
    }
}
