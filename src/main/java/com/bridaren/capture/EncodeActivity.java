/*
 * Exports a multi-clip video project into one output file through a chain of stages run on a
 * worker thread: trim the clips, re-encode each clip with the project's enhancement, filter and
 * text overlay, concatenate them, build an audio track from a music file or the clips' own sound,
 * then mux that track into the final video. Each stage calls the next only if it succeeded and
 * hasCancelled() is false; otherwise it calls handlingError with a stage-specific negative code or
 * handlingExit. Progress is reported as increments through addProgress, and _encodeProgress and
 * _musicProgress hold the share of the current stage already added, so later calls can add a
 * delta, top it up or roll it back. A circular project thumbnail is loaded in parallel for
 * display.
 */
package com.bridaren.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bridaren.capture.gl.ExtractDecodeEditEncodeMux;
import com.bridaren.capture.helper.BitmapHelper;
import com.bridaren.capture.helper.CameraHelper;
import com.bridaren.capture.helper.FFMpegHelper;
import com.bridaren.capture.helper.FileHelper;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PurchaseHelper;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.Video;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.ffmpeg.android.FFmpegController2;
import org.ffmpeg.android.ShellUtils;

public class EncodeActivity extends AbstractEncodeActivity {

    /**
     * Intent extra key carrying the negative status code returned to the caller on error or
     * cancel.
     */
    public static final String BUNDLE_KEY_STATUS_ERROR = "BUNDLE_KEY_STATUS_ERROR";
    /**
     * Set just before per-clip encoding starts; used only to log how long encoding took.
     */
    private Date _dateEncode;
    /**
     * Set in onCreate; handlingDone measures the whole export's elapsed time from it.
     */
    private Date _date;
    private Video _video;
    private String _projectName;
    private File _music;
    private ArrayList<File> _encodedVideoFiles;
    private ArrayList<VC> _trimmedVideoFiles;
    /**
     * Start offset into the music, read from the "audio_start_pos" extra (default 0) and passed to
     * the music merge.
     */
    private int _audioStartPos = 0;
    /**
     * Progress points already added for the clip being encoded, so each listener call adds only
     * the difference; reset to 0 per clip.
     */
    private int _encodeProgress = 0;
    /**
     * Same role as _encodeProgress, but for the audio stage, driven by parsed shell output.
     */
    private int _musicProgress = 0;
    /**
     * Frame number carried from one encoded clip into the next encoder, taken from result.second
     * after a successful clip.
     */
    private long _lastFrameNo = 0;
    /**
     * Kept in a field because Picasso holds targets only weakly; a local target could be collected
     * before the bitmap arrives.
     */
    private Target _target;
    /**
     * Purchase flag read in onCreate; its negation is passed to each clip encoder.
     */
    boolean BOUGHT = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _encodedVideoFiles = new ArrayList<>();
        _trimmedVideoFiles = new ArrayList<>();
        _date = new Date();

        _projectName = getIntent().getStringExtra("project_name");
        _video = (Video) getIntent().getParcelableExtra("video");
        _music = (File) getIntent().getSerializableExtra("audio");
        _audioStartPos = getIntent().getIntExtra("audio_start_pos", 0);
        BOUGHT = PurchaseHelper.getHasBoughtPro(this);

        // A missing video or zero clips gives -1000; a missing first clip file gives -1001 (only
        // clip 0 is checked here); an already existing output file finishes at once without
        // exporting again.
        if (_video == null || _video.getClipsCount() == 0) {
            Log.d("EncoderActivity", "VIDEO IS NOT FOUND!");
            handlingError(-1000);
        } else if (!_video.getClip(0).getFile().exists()) {
            Log.d("EncoderActivity", "VIDEO IS NOT FOUND!");
            handlingError(-1001);
        } else if (Helper.getOutputVideoFile(_projectName).exists()) {
            handlingDone(0);
        } else {

            setMessageText(R.string.exporting);
            loadThumbnail();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // All export stages block on file and ffmpeg work, so they run on this thread rather than
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!hasCancelled()) {
                    handlingTrimVideos1();
                } else
                    handlingExit();
            }
        }).start();
    }

    @Override
    protected void handlingDone(double time) {
        // The passed time is ignored; elapsed seconds are computed from _date, e.g. 12500 ms since
        // onCreate gives 12.5.
        super.handlingDone((new Date().getTime() - _date.getTime()) / 1000.0);
    }

    @Override
    protected void handlingError(int statusCode) {

        super.handlingError(statusCode);
    }

    @Override
    protected void handlingExit() {
        super.handlingExit();
    }

    @Override
    protected void onError(int statusCode) {
        // delete tmp directory
        Helper.emptyInternalProjectSubFolderIntermediate(_projectName);
        // output

        Intent data = new Intent();
        data.putExtra(BUNDLE_KEY_STATUS_ERROR, statusCode);
        // Error and cancel both return result code -100, told apart by the status extra (-10 for
        // cancel in onExit).
        setResult(-100, data);
        finishWithTransition();
    }


    @Override
    protected void onSuccess(double time) {
        // delete tmp directory
        Helper.emptyInternalProjectSubFolderIntermediate(_projectName);
        Log.d("EncoderActivity", "EXPORT COMPLETED IN : " + time + " sec");
        setMyProgress(100);
        setResult(RESULT_OK);
        finishWithTransition();
    }

    @Override
    protected void onExit() {
        // delete tmp directory
        Helper.emptyInternalProjectSubFolderIntermediate(_projectName);

        // output
        Intent data = new Intent();
        data.putExtra(BUNDLE_KEY_STATUS_ERROR, -10);
        setResult(-100, data);
        finishWithTransition();
    }

    /** TRIM VIDEOS **/
    private void handlingTrimVideos1() {
        // Stage 1: each clip is cut to its trimmed range into the project's TRIMMED folder, unless
        // earlier trimmed files can be reused.
        File trimmedFolder = Helper.getInternalProjectSubFolder(_projectName, Helper.PROJECT.TRIMMED);


        File[] filesInTrimmedFolder = trimmedFolder.listFiles();

        // Only the file count is compared: with 3 clips and 3 or more files the trim is skipped; a
        // null listing (folder unreadable or absent) forces trimming.
        boolean needsToTrim = filesInTrimmedFolder == null || filesInTrimmedFolder.length < _video.getClipsCount();

        FFmpegController2 fc = null;

        try {
            fc = new FFmpegController2(this, trimmedFolder);
        } catch (IOException e) {
            e.printStackTrace();
            handlingError(-100);
            return;
        }

        addProgress(5);

        if (needsToTrim) {
            Log.d("EncoderActivity", "TRIMMING");
            try {
                _trimmedVideoFiles = FFMpegHelper.trimVideos(fc, _video, trimmedFolder, new ShellUtils.ShellCallback() {
                    @Override
                    public void shellOut(String shellLine) {

                        Log.d("EncoderActivity", "FC > " + shellLine);
                    }

                    @Override
                    public void processComplete(int exitValue) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handlingError(-101);
                return;
            }
        } else { // ensure filenames are in order
            Log.d("EncoderActivity", "SKIPPING TRIMMINGS");

            // When reusing, the list is rebuilt by index, so clip k must map to "trimmed-k.mp4" in
            // the folder for the clip order to hold.
            _trimmedVideoFiles.clear();

            for (int k = 0; k < _video.getClipsCount(); k++) {
                VC newVC = new VC(_video.getClip(k));

                File trimmedFile = new File(trimmedFolder, "trimmed-" + k + ".mp4");
                newVC.setPath(trimmedFile.getAbsolutePath());

                _trimmedVideoFiles.add(newVC);

            }
        }

        addProgress(10);

        if(!hasCancelled()) {
            // One trimmed entry per clip is required before encoding; a null or short list gives
            // -102.
            if (_trimmedVideoFiles != null && _trimmedVideoFiles.size() == _video.getClipsCount()) {
                _dateEncode = new Date();
                handlingEncode2();
            } else {
                handlingError(-102);
            }
        } else {
            handlingExit();
        }
    }

    private void handlingEncode2() {
        ArrayList<VC> videos = _trimmedVideoFiles;
        ArrayList<File> outputFiles = new ArrayList<>();

        int i = 0, errorCount = 0;
        // Encoding gets 40 progress points split evenly, truncated to int: 3 clips give 13 each,
        // 39 in total.
        int progressUnit = (int) (40.0f / videos.size());
        // i advances only when a clip's file is produced, so a failed clip is retried in place;
        // cancellation ends the loop between attempts.
        while (i < videos.size() && !hasCancelled()) {

            Log.d("EncoderActivity", "Encoding video: " + i);

            File intermediateFolder = Helper.getInternalProjectSubFolder(_projectName, Helper.PROJECT.INTERMEDIATE);
            final File intermediateFile = new File(intermediateFolder, "new-encoded-" + i+ ".mp4");
            final VC currentVideoEncode = videos.get(i);
            final long timeMs = currentVideoEncode.getTimeMs();

            _encodeProgress = 0;
            Helper.deleteFile(intermediateFile);
            // The previous encoder is cancelled before the field is replaced by a new one for this
            // clip.
            if(_ee != null)
                _ee.cancel();

            // Enhancement is passed only when the project asks for it; i == 0 marks the first
            // clip, and _lastFrameNo lets frame numbering continue across clips.
            _ee = new ExtractDecodeEditEncodeMux(this, currentVideoEncode.getFile(), intermediateFile,
                    _video.getShouldEnhance()?currentVideoEncode.getEnhancement():null,
                    _video.getFilter(),
                    _video.getText(),
                    _video.getTextColor(),
                     _video.getFont(getAssets()), i == 0, true, !BOUGHT, _lastFrameNo, new ExtractDecodeEditEncodeMux.OnProgressListener() {
                @Override
                public void onProgressed(long presentationTimeMsPassed) {
                    // Maps time encoded within the clip onto this clip's share: 2500 of 5000 ms
                    // with progressUnit 13 gives 6 points.
                    int progress = (int) (((float) presentationTimeMsPassed / timeMs) * progressUnit);

                    int deltaProgress = progress - _encodeProgress;
                    addProgress(deltaProgress);
                    _encodeProgress = progress;
                }
            });

            Pair<Boolean, Long> result = null;
            try {
                // Any Throwable from the encoder stops the loop; outputFiles is then shorter than
                // videos and the stage ends with -200.
                result = _ee.start();
            } catch (Throwable throwable) {
                Log.e("EncoderActivity", "===Throwable===");
                throwable.printStackTrace();
                break;
            }

            // Success is judged by the intermediate file existing, not by the returned pair; the
            // frame number is updated only when result.first is true.
            if (intermediateFile.exists()) {
                if(result != null && result.first)
                    _lastFrameNo = result.second;
                Log.d("EncoderActivity", "LAST FRAME NO: " + _lastFrameNo);
                outputFiles.add(intermediateFile);
                errorCount = 0;
                // Tops the clip up to its full progressUnit, since listener calls may stop short
                // of the clip's duration.
                addProgress(progressUnit - _encodeProgress);
                _encodeProgress = 0;
                i++;
            } else {
                Log.e("EncoderActivity", "Intermediate file does not exist");
                // Removes this attempt's partial progress so a retry does not count it twice.
                addProgress(_encodeProgress*-1);
                _encodeProgress = 0;
                Log.d("EncoderActivity", "Oh nos, problem with encoding for video " + i);
                // errorCount resets after every successful clip, so one clip gets at most three
                // attempts: failures one and two retry, the third gives up.
                if (++errorCount > 2) {
                    Log.d("EncoderActivity", "Giving up encoding for video " + i);
                    break;
                }
                Log.d("EncoderActivity", "Restart encoding for video " + i);
            }
        }

        if (!hasCancelled()) {
            Log.d("EncoderActivity", "Output Size | Video Size: " + outputFiles.size() + " " + videos.size());
            if (outputFiles.size() == videos.size()) {
                // Encode duration is computed only for the log.
                int time =  (int) ((new Date().getTime() - _dateEncode.getTime()) / 1000.0f);
                Log.d("EncoderActivity", "ENCODE TIME: " + time);
                handlingConcat3(outputFiles);
            } else {
                handlingError(-200);
            }
        } else {
            handlingExit();
        }
    }

    /**
     * Stage 3: joins the per-clip files, in list order, into one video in the intermediate folder.
     */
    private void handlingConcat3(ArrayList<File> encodedVideoWSoundFiles) {
        File intermediateFolder = Helper.getInternalProjectSubFolder(_projectName, Helper.PROJECT.INTERMEDIATE);

        final File concatedFile = new File(intermediateFolder, "concatenated.mp4");
        // A leftover file from an earlier run is removed first, so the existence check below
        // reflects only this run.
        FileHelper.deleteSingleFile(concatedFile.getAbsolutePath());

        Log.d("EncoderActivity", "Concatenating files...");
        try {
            FFMpegHelper.concatVideosOnly(_fc, encodedVideoWSoundFiles, concatedFile, new ShellUtils.ShellCallback() {
                @Override
                public void shellOut(String shellLine) {
                    Log.d("EncoderActivity", "FC > " + shellLine);
                }

                @Override
                public void processComplete(int exitValue) {

                }
            }, new FFmpegController2.OnProgressListener() {
                @Override
                public void onProgress(float progress) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handlingError(-400);
            return;
        }

        // Concatenation adds a fixed 5 points; its progress listener reports nothing.
        addProgress(5);

        if(!hasCancelled()) {
            // Besides the joined file existing, the trimmed list must still match the clip count
            // before audio is built.
            if (concatedFile.exists() && _trimmedVideoFiles.size() > 0 && _video.getClipsCount() == _trimmedVideoFiles.size()) {

                Log.d("EncoderActivity", "Concatenating successful!");

                if (!hasCancelled()) {
                    handlingAudio4(concatedFile, intermediateFolder);
                }
            } else {
                Log.d("EncoderActivity", "Unable to concat files~");
                handlingError(-402);
            }
        } else {
            handlingExit();
        }
    }

    private void handlingAudio4(File concatedFile, File intermediateFolder) {
        File audioOutputFile = new File(intermediateFolder, "audio-output.aac");

        // The audio stage gets 37 points, scaled by the trimmed length in seconds; getHasAudio
        // decides whether the clips' own sound is kept.
        boolean success = handlingAudio4a(concatedFile, audioOutputFile, _music, _audioStartPos, _video.getVideosTrimmedLengthInSec(), 37, _video.getHasAudio());

        if (success) {
            // Progress is set to an absolute 98 here rather than added, whatever the earlier
            // increments summed to.
            setMyProgress(98);
            // add AUDIO to video
            File outputFile = Helper.getOutputVideoFile(_projectName);

            // A missing or empty audio file means the joined video is copied out as is; a copy
            // IOException is only logged, and the output check below then reports -501.
            if(audioOutputFile.exists() && audioOutputFile.length() > 0)
                handlingCombineVideoAudio4b(concatedFile, audioOutputFile, outputFile);
            else {

                try {
                    FileHelper.copy(concatedFile, outputFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputFile.exists() && outputFile.length() > 0) {
                Log.d("EncoderActivity", "Output VIDEO");
                handlingDone(0);
            } else {
                handlingError(-501);
            }

        } else {
            handlingError(-401);
        }
    }

    /**
     * Stage 4b: writes the final file from the joined video with its audio replaced by the built
     * track.
     */
    private void handlingCombineVideoAudio4b(File concatedFile, File audioOutputFile, File outputFile) {

        // The old output is deleted first, since its existence is what handlingAudio4 treats as
        // success.
        FileHelper.deleteSingleFile(outputFile.getAbsolutePath());

        try {
            FFMpegHelper.replaceAudioInVideo(_fc, concatedFile, outputFile, audioOutputFile, new ShellUtils.ShellCallback() {
                @Override
                public void shellOut(String shellLine) {
                    Log.d("EncoderActivity", "FC > " + shellLine);

                }
                @Override
                public void processComplete(int exitValue) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handlingError(-500);
        }
    }
    /**
     * Builds the audio track: with a readable music file it merges music (from audioStartPos) with
     * the clip sound, otherwise it derives the track from the joined video alone. Returns true
     * only if audioOut was produced; failures also report their own codes (-150, -151, -152,
     * -153).
     */
    private boolean handlingAudio4a(final File concatedVideoClip, File audioOut, File musicFile, int audioStartPos, final int durationSec, final int finalProgress, boolean wantsVideoAudio) {
        boolean success;

        // A stale audio file is removed first so the existence checks below reflect only this run.
        FileHelper.deleteSingleFile(audioOut.getAbsolutePath());

        if(concatedVideoClip.exists()) {
            if(musicFile != null && musicFile.exists()) {

                try {
                    FFMpegHelper.encodeMergeAudioVideo(_fc2, concatedVideoClip, musicFile, audioStartPos, wantsVideoAudio,audioOut, new ShellUtils.ShellCallback() {
                        @Override
                        public void shellOut(String shellLine) {
                            Log.d("EncoderActivity", "FC > " + shellLine);
                            calMusicProgress(shellLine, durationSec, finalProgress);
                        }

                        @Override
                        public void processComplete(int exitValue) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handlingError(-150);
                    return false;
                }

                // Tops the stage up to finalProgress, since parsed shell output may never reach
                // the full duration.
                if(audioOut.exists()) {
                    addProgress(finalProgress - _musicProgress);
                    _musicProgress = 0;

                    Log.d("EncoderActivity", "Output Music AUDIO");
                    success = true;
                } else {
                    success = false;
                    handlingError(-152);
                }

            } else {
                try {
                    FFMpegHelper.encodeMergeAudioVideo2(_fc2, concatedVideoClip, audioOut, wantsVideoAudio, new ShellUtils.ShellCallback() {
                        @Override
                        public void shellOut(String shellLine) {
                            Log.d("EncoderActivity", "FC > " + shellLine);
                            calMusicProgress(shellLine, durationSec, finalProgress);
                        }

                        @Override
                        public void processComplete(int exitValue) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handlingError(-151);
                    return false;
                }

                if(audioOut.exists()) {
                    addProgress(finalProgress - _musicProgress);
                    _musicProgress = 0;

                    Log.d("EncoderActivity", "Output Silent AUDIO");
                    success = true;
                } else {
                    success = false;
                    handlingError(-152);
                }
            }
        } else {
            success = false;
            handlingError(-153);
        }
        return success;
    }

    /**
     * Derives audio progress from a shell line with exactly two colons, such as
     * "time=00:01:05.32": minutes are args[1] and seconds the part of args[2] before the first
     * dot; the hours field is not used. Lines of any other shape are skipped.
     */
    private void calMusicProgress(String shellLine, int durationSec, int offsetProgress) {
        String[] args = shellLine.split(":");

        if (args.length == 3) {
            String[] secondArgs = args[2].split("\\.");
            if (secondArgs.length >= 2 && TextUtils.isDigitsOnly(secondArgs[0]) && TextUtils.isDigitsOnly(args[1])) {
                // "01" minutes and "05" seconds give 65 s; with durationSec 130 and offsetProgress
                // 37, nextProgress is 18.
                int time = Integer.valueOf(secondArgs[0]) + Integer.valueOf(args[1]) * 60; //secs
                int nextProgress = (int) ((time / (float) durationSec) * offsetProgress);
                // Only the change since the last parsed line is added, keeping the stage's total
                // at most offsetProgress while time stays within durationSec.
                int deltaProgress = nextProgress - _musicProgress;
                addProgress(deltaProgress);
                _musicProgress = nextProgress;
            }
        }
    }

    private void loadThumbnail() {

        // Crops the loaded bitmap to a circle for display; a null crop leaves the thumbnail
        // unchanged, and load failures are ignored.
        _target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap croppedBitmap = BitmapHelper.circle(bitmap);

                if (croppedBitmap != null) {
                    BitmapDrawable d = new BitmapDrawable(getResources(), croppedBitmap);

                    d.setBounds(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());

                    setThumbnail(d);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // An existing thumbnail is loaded directly; otherwise one is generated off the UI thread
        // and then loaded on the UI thread.
        File thumbnailFile = Helper.getFirstThumbnail(_projectName);

        if (thumbnailFile != null && thumbnailFile.exists())
            Picasso.with(getApplicationContext())
                    .load(thumbnailFile)
                    .resize(200, 200)
                    .centerCrop()
                    .into(_target);

        else {

            (new Thread(new Runnable() {
                @Override
                public void run() {



                    // Thumbnail generation is file work and runs on this background thread.
                    CameraHelper.generateThumbnail(_projectName);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            File thumbnailFile = Helper.getFirstThumbnail(_projectName);

                            // The thumbnail is looked up again after generation and loaded on the
                            // UI thread, resized and center-cropped to 200 by 200.
                            Picasso.with(getApplicationContext())
                                    .load(thumbnailFile)
                                    .resize(200, 200)
                                    .centerCrop()
                                    .into(_target);

                        }
                    });
                }
            })).start();
        }
    }
}
