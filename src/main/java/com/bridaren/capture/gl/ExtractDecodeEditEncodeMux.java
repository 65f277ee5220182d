/*
 * Re-encodes one input video as an H.264 MP4 at the recording size. It pulls samples with a
 * MediaExtractor and decodes them onto the renderer's SurfaceTexture. Each frame is drawn with an
 * EncodeTextureRenderer into an EGL window surface that feeds the encoder, and the encoder's
 * output goes to a MediaMuxer. start() does all of this on the calling thread in one polling loop:
 * feed the decoder, release a decoded frame and wait for its frame-available callback, draw it,
 * then drain the encoder. The audio track, when copied, is written after the video straight from a
 * second extractor, without re-encoding. cancel() may be called from another thread and ends both
 * loops with a failed result.
 */
package com.bridaren.capture.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.bridaren.capture.gl.efx.shade.Enhancement;
import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.helper.CameraHelper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes a clip's video: extract, decode to a SurfaceTexture, draw it through the
 * EncodeTextureRenderer (filter, white balance, title, watermark) onto the encoder's input surface,
 * encode as H.264 at the recording size and mux, with the clip's sound copied when asked. Every
 * wait on a codec is bounded, and a file without a video track fails at once.
 */
public class ExtractDecodeEditEncodeMux {
    private static final String TAG = "ExtractDecodeEditEncode";
    private static final String OUTPUT_MIME = "video/avc";
    /**
     * 6,000,000 bits per second for the encoded video.
     */
    private static final int BIT_RATE = 6000000;
    private static final int FRAME_RATE = 30;
    /**
     * In microseconds, so each dequeue call blocks for at most 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    /** Passes of the loop in a row that move no data before the encode is given up. */
    private static final int MAX_IDLE_PASSES = 1000;
    /**
     * Total time one decoded frame may take to reach the SurfaceTexture; the wait wakes every 100
     * ms to check the deadline.
     */
    private static final long FRAME_WAIT_MS = 2500;

    /**
     * Receives the presentation time of each drawn frame in milliseconds, on the thread that runs
     * start().
     */
    public interface OnProgressListener {
        void onProgressed(long presentationTimeMsPassed);
    }

    private final Context _context;
    private final File _in;
    private final File _out;
    private final Enhancement _enhancement;
    private final Filters.Filter _filter;
    private final String _text;
    private final int _textColor;
    private final Typeface _typeface;
    private final boolean _copyAudio;
    private final boolean _printLogo;
    /**
     * Seeds the renderer's frame counter, so a clip continues counting from the number the
     * previous clip returned.
     */
    private final long _startFrameNo;
    private final int _sourceWidth;
    private final int _sourceHeight;
    private final OnProgressListener _listener;
    /**
     * Volatile because cancel() is called from another thread than the one looping in start().
     */
    private volatile boolean _cancelled = false;

    /** Export: one clip with its white balance, filter, title (when showText) and watermark. */
    public ExtractDecodeEditEncodeMux(Context context, File in, File out, Enhancement enhancement, Filters.Filter filter,
                                      String text, int textColor, Typeface typeface, boolean showText, boolean copyAudio,
                                      boolean printLogo, long startFrameNo, OnProgressListener listener) {
        _context = context;
        _in = in;
        _out = out;
        _enhancement = enhancement;
        _filter = filter;
        // A null title leaves the renderer's text generator untouched in start().
        _text = showText ? text : null;
        _textColor = textColor;
        _typeface = typeface;
        _copyAudio = copyAudio;
        _printLogo = printLogo;
        _startFrameNo = startFrameNo;
        // Zero sizes make start() skip setCrop, so an export is drawn uncropped.
        _sourceWidth = 0;
        _sourceHeight = 0;
        _listener = listener;
    }

    /** Import: a video of another shape cropped to 16:9 at the recording size. */
    public ExtractDecodeEditEncodeMux(Context context, File in, File out, boolean copyAudio, int sourceWidth, int sourceHeight,
                                      boolean printLogo, OnProgressListener listener) {
        _context = context;
        _in = in;
        _out = out;
        _enhancement = null;
        // The import path applies no filter and passes a null enhancement to the renderer.
        _filter = Filters.noFilter();
        _text = null;
        _textColor = 0;
        _typeface = null;
        _copyAudio = copyAudio;
        _printLogo = printLogo;
        _startFrameNo = 0;
        _sourceWidth = sourceWidth;
        _sourceHeight = sourceHeight;
        _listener = listener;
    }

    /**
     * Checked at the top of every encode pass and before every audio sample; a cancelled run
     * returns false and its output file is deleted.
     */
    public void cancel() {
        _cancelled = true;
    }

    /**
     * Returns the index of the first track whose MIME type starts with the prefix, or -1 if none
     * does; for example, "video/avc" matches "video/".
     */
    private static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Success, and the number of the last frame drawn (to continue animations in the next clip). */
    public Pair<Boolean, Long> start() throws IOException {
        // lastFrameNo starts at _startFrameNo, so an early or failed return reports the frame
        // number the caller passed in.
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        InputSurface inputSurface = null;
        Surface decoderSurface = null;
        EncodeTextureRenderer renderer = null;
        boolean success = false;
        long lastFrameNo = _startFrameNo;
        try {
            videoExtractor.setDataSource(_in.getAbsolutePath());
            int videoTrack = findTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                Log.e(TAG, "No video track in " + _in);
                // The finally block still runs and releases the extractor before this result is
                // returned.
                return new Pair<>(false, lastFrameNo);
            }
            videoExtractor.selectTrack(videoTrack);
            MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, CameraHelper.WIDTH, CameraHelper.HEIGHT);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // One key frame per second, at 30 frames per second.
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created after configure and before start. Making its EGL
            // context current here lets the renderer's GL setup below run against it.
            inputSurface = new InputSurface(encoder.createInputSurface());
            inputSurface.makeCurrent();
            encoder.start();

            renderer = new EncodeTextureRenderer(_context);
            renderer.setSize(CameraHelper.WIDTH, CameraHelper.HEIGHT);
            renderer.setLogoEnabled(_printLogo);
            renderer.setEnhancement(_enhancement);
            renderer._currentFilter = _filter;
            renderer._frameNo = _startFrameNo;
            if (_sourceWidth > 0 && _sourceHeight > 0) {
                renderer.setCrop(_sourceWidth, _sourceHeight);
            }
            if (_text != null) {
                renderer._textGenerator.setText(_text, _textColor, _typeface);
            }
            // Runs with the encoder's EGL context current; videoTexture is only read after this
            // call.
            renderer.surfaceCreated();
            final Object frameLock = new Object();
            // A one-element array so the anonymous listener can set the flag; every read and write
            // happens under frameLock.
            final boolean[] frameAvailable = {false};
            renderer.videoTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (frameLock) {
                        frameAvailable[0] = true;
                        frameLock.notifyAll();
                    }
                }
            });
            decoderSurface = new Surface(renderer.videoTexture);
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // Decoding to a Surface means output buffers are rendered to the texture rather than
            // read as bytes.
            decoder.configure(inputFormat, decoderSurface, null, 0);
            decoder.start();

            muxer = new MediaMuxer(_out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int audioTrack = -1;
            int muxerAudioTrack = -1;
            // The audio track is added before any video data arrives because MediaMuxer accepts no
            // new tracks once started.
            if (_copyAudio) {
                audioExtractor = new MediaExtractor();
                audioExtractor.setDataSource(_in.getAbsolutePath());
                audioTrack = findTrack(audioExtractor, "audio/");
                if (audioTrack >= 0) {
                    audioExtractor.selectTrack(audioTrack);
                    muxerAudioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
                }
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean extractorDone = false, decoderDone = false, encoderDone = false, muxing = false;
            int muxerVideoTrack = -1;
            int idle = 0;
            // Each pass does up to three bounded steps (decoder input, decoder output, encoder
            // output) and records whether any of them moved data.
            while (!encoderDone && !_cancelled) {
                boolean moved = false;
                if (!extractorDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(index);
                        int size = videoExtractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer carrying the end-of-stream flag is queued once.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            extractorDone = true;
                        } else {
                            // The sample time passes through the decoder unchanged and later
                            // becomes the encoder timestamp.
                            decoder.queueInputBuffer(index, 0, size, videoExtractor.getSampleTime(), 0);
                            videoExtractor.advance();
                        }
                        moved = true;
                    }
                }
                if (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        // Only buffers with data are rendered to the SurfaceTexture; an empty
                        // end-of-stream buffer is released without drawing.
                        boolean render = info.size > 0;
                        decoder.releaseOutputBuffer(index, render);
                        if (render) {
                            synchronized (frameLock) {
                                // The deadline bounds the wait to 2,500 ms even if wakeups are
                                // spurious; a missing callback becomes an IOException instead of a
                                // hang.
                                long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
                                while (!frameAvailable[0] && System.currentTimeMillis() < deadline) {
                                    try {
                                        frameLock.wait(100);
                                    } catch (InterruptedException e) {
                                        throw new IOException(e);
                                    }
                                }
                                if (!frameAvailable[0]) {
                                    throw new IOException("No frame from the decoder");
                                }
                                // Cleared so the next decoded frame has to produce its own
                                // callback before it is drawn.
                                frameAvailable[0] = false;
                            }
                            renderer.drawFrame();
                            // Microseconds to nanoseconds for EGL: 33,366 µs becomes 33,366,000
                            // ns, and the encoder stamps the frame with it.
                            inputSurface.setPresentationTime(info.presentationTimeUs * 1000);
                            inputSurface.swapBuffers();
                            if (_listener != null) {
                                // The same time in whole milliseconds, for example 33,366 µs
                                // reported as 33.
                                _listener.onProgressed(info.presentationTimeUs / 1000);
                            }
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            decoderDone = true;
                            // With surface input, end of stream is signalled on the encoder itself
                            // rather than by queuing a flagged buffer.
                            encoder.signalEndOfInputStream();
                        }
                        moved = true;
                    }
                }
                // The encoder is drained on every pass, even after the decoder is done, until it
                // returns its own end-of-stream buffer.
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // The encoder reports its output format before its first data buffer. Only then
                // can the video track be added and the muxer started.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxing = true;
                    moved = true;
                } else if (index >= 0) {
                    ByteBuffer data = encoder.getOutputBuffer(index);
                    // Codec config data is already carried in the output format. Empty buffers,
                    // and any buffer before the muxer starts, are not written.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxing) {
                        muxer.writeSampleData(muxerVideoTrack, data, info);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    encoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    moved = true;
                }
                // The counter resets whenever a step moves data. Each idle pass can block 10 to 30
                // ms, so 1,001 idle passes in a row give up after roughly 10 to 30 seconds.
                idle = moved ? 0 : idle + 1;
                if (idle > MAX_IDLE_PASSES) {
                    throw new IOException("The codecs stopped moving");
                }
            }
            // Audio is copied only after the video finished and the muxer started, so the muxer
            // receives the audio samples after all the video.
            if (encoderDone && muxing && muxerAudioTrack >= 0) {
                // One 256 KiB buffer is reused for every audio sample; each sample is written from
                // offset 0.
                ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
                MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                int size;
                while (!_cancelled && (size = audioExtractor.readSampleData(buffer, 0)) >= 0) {
                    audioInfo.set(0, size, audioExtractor.getSampleTime(), audioExtractor.getSampleFlags());
                    muxer.writeSampleData(muxerAudioTrack, buffer, audioInfo);
                    audioExtractor.advance();
                }
            }
            // Success needs the encoder's end of stream, a started muxer and no cancel, including
            // a cancel during the audio copy.
            success = encoderDone && muxing && !_cancelled;
            // The renderer's counter after the last drawn frame, handed back so the next clip's
            // animations continue from it.
            lastFrameNo = renderer._frameNo;
            // stop() is only valid on a started muxer, so a run that never got an output format
            // skips it.
            if (muxing) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Encoding failed", e);
        } finally {
            // Codecs and muxer are released first, then the decoder's Surface and the renderer,
            // and the EGL surface and context last.
            videoExtractor.release();
            if (audioExtractor != null) audioExtractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                try {
                    // Guarded so a throw from the muxer does not skip the surface, renderer and
                    // EGL releases that follow.
                    muxer.release();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Muxer release failed", e);
                }
            }
            if (decoderSurface != null) decoderSurface.release();
            if (renderer != null) renderer.release();
            if (inputSurface != null) inputSurface.release();
        }
        // Removes the partial output of a failed or cancelled run.
        if (!success) {
            _out.delete();
        }
        return new Pair<>(success, lastFrameNo);
    }

    /** An EGL context whose window surface is the encoder's input surface. */
    private static class InputSurface {
        /**
         * Passed as an attribute so the chosen config is one whose surfaces the encoder can record
         * from.
         */
        private static final int EGL_RECORDABLE_ANDROID = 0x3142;
        private final Surface _surface;
        private EGLDisplay _display;
        private EGLContext _context;
        private EGLSurface _eglSurface;

        /**
         * Builds an OpenGL ES 2 context and a window surface on the encoder's input Surface; each
         * failed step throws an IOException.
         */
        InputSurface(Surface surface) throws IOException {
            _surface = surface;
            _display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The version array receives the major and minor EGL version at indices 0 and 1.
            if (_display == null || !EGL14.eglInitialize(_display, version, 0, version, 1)) {
                throw new IOException("No EGL display");
            }
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for at most one matching config; a count of 0 means no config met the
            // attributes.
            if (!EGL14.eglChooseConfig(_display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new IOException("No EGL config");
            }
            // The context is not shared with any other context, so textures made in it belong to
            // this encode only.
            _context = EGL14.eglCreateContext(_display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            _eglSurface = EGL14.eglCreateWindowSurface(_display, configs[0], _surface, new int[]{EGL14.EGL_NONE}, 0);
            if (_context == null || _eglSurface == null) {
                throw new IOException("No EGL surface");
            }
        }

        /**
         * Must succeed on the encoding thread before any GL call, because GL calls go to the
         * context that is current on that thread.
         */
        void makeCurrent() throws IOException {
            if (!EGL14.eglMakeCurrent(_display, _eglSurface, _eglSurface, _context)) {
                throw new IOException("eglMakeCurrent failed");
            }
        }

        /**
         * Sets the timestamp, in nanoseconds, of the frame submitted by the next swapBuffers.
         */
        void setPresentationTime(long nsecs) {
            EGLExt.eglPresentationTimeANDROID(_display, _eglSurface, nsecs);
        }

        /**
         * Submits the drawn frame to the encoder's input surface.
         */
        void swapBuffers() {
            EGL14.eglSwapBuffers(_display, _eglSurface);
        }

        /**
         * The context and surface are unbound before they are destroyed. The display is
         * terminated, and the Surface from createInputSurface is released last.
         */
        void release() {
            EGL14.eglMakeCurrent(_display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(_display, _eglSurface);
            EGL14.eglDestroyContext(_display, _context);
            EGL14.eglTerminate(_display);
            _surface.release();
        }
    }
}
