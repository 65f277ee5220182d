/*
 * Turns a picked video or still image into a clip file and hands a VC describing it back to the
 * caller. onCreate reads the source and destination files from the intent, and onPostCreate sends
 * MP4 sources to processVideo and JPEG, PNG or bitmap sources to processImage. The video path
 * extracts the audio with FFmpeg, then re-encodes or copies the video and puts the audio back into
 * the output. The image path center-crops the picture, and FFmpeg turns it plus a silent track
 * into a video. Both paths run on a background thread, report through setMyProgress, and end with
 * handlingDone, handlingError with a negative status code, or handlingExit.
 */
package com.bridaren.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.bridaren.capture.gl.ExtractDecodeEditEncodeMux;
import com.bridaren.capture.helper.BitmapHelper;
import com.bridaren.capture.helper.CameraHelper;
import com.bridaren.capture.helper.FFMpegHelper;
import com.bridaren.capture.helper.FileHelper;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.VideoClip;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ffmpeg.android.ShellUtils;

/**
 * The _fc FFmpeg runner, the _ee field, progress reporting, cancellation state and the handling
 * methods used here are inherited from AbstractEncodeActivity.
 */
public class EncodeActivity2 extends AbstractEncodeActivity
{
    /**
     * onSuccess stores _vc, the VC describing the output, under this key.
     */
    public static final String BUNDLE_KEY_OUTPUT_VIDEO_FILE = "BUNDLE_KEY_OUTPUT_VIDEO_FILE";
    /**
     * onError and onExit store their integer status code under this key.
     */
    public static final String BUNDLE_KEY_STATUS_ERROR = "BUNDLE_KEY_STATUS_ERROR";

    /**
     * Matches FFmpeg progress text and captures whole hours, minutes and seconds only, so
     * "time=00:01:05.40" yields 0, 1 and 5, which is 65 seconds.
     */
    private final Pattern TIME_PATTERN = Pattern.compile("time=(\\d\\d):(\\d\\d):(\\d\\d)");

    private File _videoFile, _outputVideoFile;
    /**
     * Created in onCreate with the output path and zeros, filled with duration and size by encode
     * or processImage, and returned by onSuccess; it stays null when an intent extra is missing.
     */
    private VC _vc;

    /**
     * Receives the image-path thumbnail; it is kept in a field because Picasso holds targets only
     * weakly, so an unreferenced target could be collected before loading ends.
     */
    private Target _target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                setThumbnail(new BitmapDrawable(bitmap));
            }
        }
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras must hold File objects; if either is absent, setup stops here with status
        // -1000.
        _videoFile = (File) getIntent().getSerializableExtra("video_file");
        _outputVideoFile = (File) getIntent().getSerializableExtra("output_video_file");

        if (_videoFile != null && _outputVideoFile != null) {
            Log.d("EncoderActivity", "ENCODE: " + _videoFile.getAbsolutePath() + " " + _outputVideoFile.getAbsolutePath());
            _vc = new VC(_outputVideoFile.getAbsolutePath(), 0, 0, 0);
            setMessageText(R.string.importing);
        }
        else {
            Log.d("EncoderActivity", "VIDEO FILE SRC/DST IS NOT FOUND!");
            handlingError(-1000);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (hasCancelled()) {
            return; // a missing extra has already ended the screen
        }

        // For MP4 files the thumbnail task runs alongside the processing thread, so the thumbnail
        // may appear at any point during encoding.
        if (Helper.isMp4(_videoFile)) {
            new LoadThumbnailAsyncTask().execute(_videoFile);
            processVideo();
        }
        else if (Helper.isJPEG(_videoFile) || Helper.isPNG(_videoFile) || Helper.isBitmap(_videoFile))  {
            processImage();
        }
        else {
            handlingError(-1000);
        }
    }

    private void processVideo() {
        Thread processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Date date = new Date();
                final File tempFolder = Helper.getInternalCacheFolder(EncodeActivity2.this);
                final File audioFile = new File(tempFolder, "audio.aac");
                final File tempVideoFile = new File(tempFolder, "video.mp4");

                // Leftovers from an earlier run are removed because the later exists and length
                // checks must only see files produced by this run.
                if (audioFile.exists())
                    FileHelper.deleteSingleFile(audioFile.getAbsolutePath());
                if (tempVideoFile.exists())
                    FileHelper.deleteSingleFile(tempVideoFile.getAbsolutePath());
                if (_outputVideoFile.exists())
                    FileHelper.deleteSingleFile(_outputVideoFile.getAbsolutePath());
                // The player is used only to read the duration in milliseconds and the pixel size;
                // create returns null when it cannot open the file, giving -1001.
                MediaPlayer mp = MediaPlayer.create(EncodeActivity2.this, Uri.fromFile(_videoFile) );
                if (mp == null) {
                    handlingError(-1001);
                    return;
                }

                final int duration = mp.getDuration();
                final int videoActualWidth = mp.getVideoWidth();
                final int videoActualHeight = mp.getVideoHeight();
                Log.d("EncoderActivity", "Video actual width, height: " + videoActualWidth + " " + videoActualHeight);
                mp.release();

                // Progress stages are 5 after probing, 5 to 60 while extracting audio, 50
                // afterwards, 60 to 98 while encoding, then 98 and 100 around muxing.
                setMyProgress(5);

                if (!hasCancelled()) {
                    if (_videoFile.exists()) {
                        try {
                            VideoClip videoIn = new VideoClip(_videoFile.getAbsolutePath());
                            // Exceptions from extraction are only logged; the audio file check
                            // below decides the outcome and yields -1005 if the file is missing or
                            // empty.
                            audio( videoIn, audioFile, 5, 60, duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        handlingError(-1002);
                        return;
                    }
                    setMyProgress(50);
                }
                else {
                    handlingExit();
                }
                if (!hasCancelled()) {
                    if (audioFile.exists() && audioFile.length() > 0) {
                        Log.d("EncoderActivity", "Audio length:" + audioFile.length());

                        // encode runs on this same thread and calls the callback synchronously,
                        // and only once the temporary video exists.
                        encode(_videoFile, tempVideoFile, duration, videoActualWidth, videoActualHeight, 60, 98, new Runnable() {
                            @Override
                            public void run() {
                                setMyProgress(98);
                                if (!hasCancelled()) {

                                    if (_vc != null && audioFile.exists() && audioFile.length() > 0 && tempVideoFile.exists()) {
                                        // replaceAudio reports no result, so success is judged by
                                        // the output file existing and being non-empty.
                                        replaceAudio(tempVideoFile, _outputVideoFile, audioFile);

                                        setMyProgress(100);

                                        if (_outputVideoFile.exists() && _outputVideoFile.length() > 0) {
                                            handlingDone(0);
                                            // Elapsed whole seconds; for example, 125 seconds logs
                                            // as 125 sec, 2.0833 min.
                                            int sec = (int) ((new Date().getTime() - date.getTime()) / 1000);
                                            Log.d("EncoderActivity", "COMPLETED IN: " + sec + " sec, " + (sec / 60.0) + "min");
                                        }
                                        else {
                                            handlingError(-1003);
                                        }
                                    }
                                    else {
                                        handlingError(-1004);
                                    }
                                }
                                else {
                                    handlingExit();
                                }
                            }
                        });

                        Log.d("EncoderActivity", "Thread process has exited " + Thread.currentThread().getName());
                    }
                    else {
                        handlingError(-1005);
                    }
                }
                else {
                    handlingExit();
                }
            }
        });
        processThread.start();
    }

    /**
     * Runs FFmpeg through FFMpegHelper to combine videoIn's video with the audio file into
     * videoOut. Output lines are only logged, the exit value is ignored and exceptions are
     * swallowed, so callers must inspect videoOut.
     */
    private void replaceAudio(File videoIn, File videoOut, File audio) {
        try {
            FFMpegHelper.replaceAudioInVideo(_fc, videoIn, videoOut, audio, new ShellUtils.ShellCallback() {
                @Override
                public void shellOut(String shellLine) {
                    Log.d("EncoderActivity", "FC audio " + shellLine);
                }

                @Override
                public void processComplete(int exitValue) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts and encodes the clip's audio into audioOut. It maps each FFmpeg time line onto the
     * range from initialProgress to nextProgress, scaled by the clip duration.
     */
    private void audio(final VideoClip finalConcatedVideo, final File audioOut, final int initialProgress, final int nextProgress, final int durationMs) throws Exception {
        // Integer division truncates, so 125400 ms becomes 125 seconds.
        final int durationSec = durationMs / 1000;
        final int offsetProgress = (nextProgress - initialProgress);
        FFMpegHelper.extractAudioAndEncode(_fc, finalConcatedVideo, audioOut, new ShellUtils.ShellCallback() {
            @Override
            public void shellOut(String msg) {
                try {
                    Matcher m =  TIME_PATTERN.matcher(msg);
                    if (m.find()) {
                        int sec = Integer.valueOf(m.group(1)) * 60 * 60 + Integer.valueOf(m.group(2)) * 60 + Integer.valueOf(m.group(3));
                        // With initialProgress 5, nextProgress 60 and a 120 s clip, time 00:01:00
                        // gives 60/120*55+5 = 32.5, stored as 32.
                        int nextProgress = (int) (((float) sec / durationSec) * offsetProgress + initialProgress);
                        setMyProgress(nextProgress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("EncoderActivity", "FC > " + msg);
            }
            @Override
            public void processComplete(int exitValue) {
            }
        });
    }

    /**
     * Makes outputFile a video track matching the CameraHelper size. Sources whose aspect ratio
     * differs are re-encoded through ExtractDecodeEditEncodeMux, and others are copied byte for
     * byte. callback runs only when outputFile exists; every failure reports -101 or -102 instead.
     */
    private void encode(final File inputFile, final File outputFile, final int durationMs, final int videoActualWidth, final int videoActualHeight, final int initialProgress, final int nextProgress, final Runnable callback) {
        if (hasCancelled()) {
            handlingExit();
            return;
        }
        // Both branches record the CameraHelper size in _vc, even when the file is copied
        // unchanged.
        _vc.setTimeMs(durationMs);
        _vc.setVideoSize(CameraHelper.WIDTH, CameraHelper.HEIGHT);

        // Both ratios are width divided by height, so they compare like with like.
        final float ratioHeightWidth = (float) CameraHelper.WIDTH / CameraHelper.HEIGHT;
        final float ratioScaledHeightWidth = (float) videoActualWidth / videoActualHeight;
        // The tolerance is 0.02: ratios 1.778 and 1.770 differ by 0.008 and are copied, while
        // 1.778 and 1.333 differ by 0.445 and are re-encoded.
        final float ratioHeightWidthDiff = Math.abs(ratioHeightWidth - ratioScaledHeightWidth);

        // Clearing the target first makes the existence check at the end reflect only this call.
        FileHelper.deleteSingleFile(outputFile.getAbsolutePath());

        // Re-encode only when the aspect ratio is off; otherwise copy the file as is.
        if (ratioHeightWidthDiff > 0.02) {
            Log.d("EncoderActivity", "Encoding: Aspect ratio not HD, encoding now...");
            // success starts false so the loop makes at least one attempt.
            Pair<Boolean, Long> success = new Pair<>(false, 0L);
            int errorCount = 0;
            final int progressOffset = nextProgress - initialProgress;
            // errorCount rises after every returned attempt, and values 0 to 3 are allowed, so
            // start runs at most four times; a false result after that gives -102.
            while (!success.first && errorCount <= 3) {
                Log.d("EncoderActivity", "Encoding try: " + errorCount);
                // Each attempt builds a fresh instance stored in the inherited _ee field; the
                // listener maps elapsed presentation time onto the progress range.
                _ee = new ExtractDecodeEditEncodeMux(this, inputFile, outputFile, true, videoActualWidth, videoActualHeight, false, new ExtractDecodeEditEncodeMux.OnProgressListener() {
                    @Override
                    public void onProgressed(long presentationTimeMsPassed) {
                        // With 60 to 98 and a 120000 ms clip, 60000 ms passed gives 0.5*38+60 =
                        // 79.
                        int progress = (int) (((float) presentationTimeMsPassed / durationMs) * progressOffset + initialProgress);
                        setMyProgress(progress);
                    }
                });
                try {
                    // A thrown Throwable is not retried; it ends encoding at once with -101.
                    success = _ee.start();
                    errorCount++;
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    handlingError(-101);
                    return;
                }
            }
            if (!success.first) {
                handlingError(-102);
                return;
            }
        }
        else {
            Log.d("EncoderActivity", "Encoding: Aspect ratio good, Pass thru");
            try {
                FileHelper.copy(inputFile, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
                handlingError(-102);
                return;
            }
        }

        // This is the only route to callback; a run that produced no file ends with -102.
        if (!outputFile.exists()) {
            handlingError(-102);
            return;
        }
        Log.d("EncoderActivity", "Encoding was successful!");
        callback.run();
    }

    /**
     * Called on the UI thread, so _vc is set before the worker starts. The worker decodes, crops
     * and saves the image, adds the bundled silent track, has FFmpeg encode the video and reports
     * errors -2000 to -2005.
     */
    private void processImage() {
        _vc.setTimeMs(CameraHelper.STATIC_IMG_DURATION_SEC*1000);
        _vc.setVideoSize(CameraHelper.WIDTH, CameraHelper.HEIGHT);

        Thread processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                Bitmap loadedBitmap = null;
                // The requested size is divided by 1, 2, 3 and 4 in turn, stopping at the first
                // decode that does not throw; four failures leave loadedBitmap null and give
                // -2000.
                for (int i=1; i<5; i++) {
                    try {
                        loadedBitmap = FileHelper.readBitmap_565(_videoFile, CameraHelper.WIDTH/i, CameraHelper.HEIGHT/i);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (loadedBitmap != null) {
                    setMyProgress(5);
                    // Cropping yields exactly the CameraHelper size; the decoded source is
                    // recycled at once and only the crop is used after this.
                    Bitmap croppedBitmap = BitmapHelper.centerCrop(loadedBitmap, CameraHelper.WIDTH, CameraHelper.HEIGHT);
                    loadedBitmap.recycle();

                    FileOutputStream out = null;
                    File cacheFolder = Helper.getInternalCacheFolder(EncodeActivity2.this);
                    // The name set here is replaced in each branch, so the saved format follows
                    // the source: JPEG for JPEG, PNG for PNG or bitmap sources.
                    File croppedImageFile = new File(cacheFolder, "temp.jpg");
                    try {
                        if (Helper.isJPEG(_videoFile)) {
                            croppedImageFile = new File(cacheFolder, "temp.jpg");
                            out = new FileOutputStream(croppedImageFile);
                            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } else if (Helper.isPNG(_videoFile) || Helper.isBitmap(_videoFile)) {
                            croppedImageFile = new File(cacheFolder, "temp.png");
                            out = new FileOutputStream(croppedImageFile);
                            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } else {
                            // The finally block still runs on this return.
                            handlingError(-2001);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The crop is recycled only after compressing has finished writing it.
                    if (croppedBitmap != null)
                        croppedBitmap.recycle();

                    // Write exceptions are only logged, so a missing or empty file here is
                    // reported as -2002.
                    if (croppedImageFile.exists() && croppedImageFile.length() > 0) {

                        // A silent track is copied from the app assets so FFmpeg has an audio
                        // input; a failed copy is caught by the check below as -2003.
                        File emptyAudioFile = new File(Helper.getInternalCacheFolder(EncodeActivity2.this), "audio.mp3");
                        try {
                            FileHelper.copy(getAssets().open("prop/silent.mp3"), emptyAudioFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (emptyAudioFile.exists() && emptyAudioFile.length() > 0) {
                            final File finalCroppedImageFile = croppedImageFile;
                            // Picasso loads are posted to the main thread. invalidate drops any
                            // cached copy first because the same temp path is reused across runs
                            // and would otherwise show an old image.
                            EncodeActivity2.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.with(EncodeActivity2.this).invalidate(finalCroppedImageFile);
                                    Picasso.with(EncodeActivity2.this).load(finalCroppedImageFile).resize(200, 200).centerCrop().into(_target);
                                }
                            });

                            // Removing an old output keeps the final exists and length check
                            // specific to this run.
                            if (_outputVideoFile.exists())
                                FileHelper.deleteSingleFile(_outputVideoFile.getAbsolutePath());

                            setMyProgress(15);
                            try {
                                FFMpegHelper.encodeImageToSilentVideo(_fc, croppedImageFile, emptyAudioFile, _outputVideoFile, new ShellUtils.ShellCallback() {
                                    @Override
                                    public void shellOut(String msg) {
                                        try {
                                            Matcher m =  TIME_PATTERN.matcher(msg);
                                            if (m.find()) {
                                                int sec = Integer.valueOf(m.group(1)) * 60 * 60 + Integer.valueOf(m.group(2)) * 60 + Integer.valueOf(m.group(3));
                                                // Progress spans 20 to 100 over the still-image
                                                // duration; halfway through gives 0.5*80+20 = 60.
                                                int nextProgress = (int) (((float) sec / CameraHelper.STATIC_IMG_DURATION_SEC) * 80f + 20f);
                                                setMyProgress(nextProgress);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // This FFmpeg message stops the running process and
                                        // reports -2005.
                                        if (msg.contains("Invalid data found when processing input")) {
                                            _fc.stopProcess();
                                            handlingError(-2005);
                                        }
                                        Log.d("EncoderActivity", "FC>" + msg);
                                    }
                                    @Override
                                    public void processComplete(int exitValue) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The outcome is judged only from the output file: non-empty means
                            // done with 0, otherwise -2004.
                            if (_outputVideoFile.exists() && _outputVideoFile.length() != 0) {
                                System.gc();

                                Log.d("EncoderActivity", "Encoding Image to Video was successful!");
                                handlingDone(0);
                                int sec = (int) ((new Date().getTime() - date.getTime()) / 1000);
                                Log.d("EncoderActivity", "COMPLETED IN: " + sec + " sec, " + (sec / 60.0) + "min");
                            } else {
                                handlingError(-2004);
                            }
                        } else {
                            handlingError(-2003);
                        }
                    } else {
                        handlingError(-2002);
                    }
                } else {
                    handlingError(-2000);
                }
            }
        });
        processThread.start();
    }

    @Override
    protected void onError(int statusCode) {
        setMyProgress(100);
        Intent intent = new Intent();
        intent.putExtra(EncodeActivity2.BUNDLE_KEY_STATUS_ERROR, statusCode);
        setResult(-100, intent);
        finishWithTransition();
    }

    @Override
    protected void onSuccess(double time) {
        setMyProgress(100);
        Intent intent = new Intent();
        intent.putExtra(EncodeActivity2.BUNDLE_KEY_OUTPUT_VIDEO_FILE, _vc);
        setResult(-1, intent);
        finishWithTransition();
    }

    @Override
    protected void onExit() {
        Intent intent = new Intent();
        intent.putExtra(EncodeActivity2.BUNDLE_KEY_STATUS_ERROR, -10);
        setResult(-100, intent);
        finishWithTransition();
    }

    /**
     * Builds a thumbnail for video sources from a frame near the three-second mark, scaled down on
     * a background thread and shown via setThumbnail.
     */
    private class LoadThumbnailAsyncTask extends AsyncTask<File, Void, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                setThumbnail(new BitmapDrawable(bitmap));
            }
            super.onPostExecute(bitmap);
        }

        @Override
        protected Bitmap doInBackground(File... files) {
            Bitmap bitmap = null;
            if (files.length != 0 && files[0] != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(files[0].getAbsolutePath());
                // 3000000 microseconds is 3 seconds; the nearest sync frame is taken, and the call
                // can return null, which leaves no thumbnail.
                Bitmap frameImage = retriever.getFrameAtTime(3000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (frameImage != null) {
                    Matrix m = new Matrix();
                    // The frame is scaled to fit within 355 by 200 with its aspect ratio kept: a
                    // 1920 by 1080 frame scales by min(0.1849, 0.1852) to about 355 by 200.
                    m.setRectToRect(new RectF(0, 0, frameImage.getWidth(), frameImage.getHeight()), new RectF(0, 0, 355, 200), Matrix.ScaleToFit.CENTER);
                    bitmap = Bitmap.createBitmap(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), m, true);
                    frameImage.recycle();
                    if (bitmap != null)
                        return bitmap;
                }
            }
            return bitmap;
        }
    }
}
