/*
 * Checks a picked media Uri in the background and reports whether it can be imported as a clip.
 * The Uri is resolved to a file path. Images pass at once with a fixed duration. MP4 files are
 * opened with MediaPlayer to read their duration and size, then checked against length and size
 * limits, then checked by FFMpegHelper. The outcome is packed into an Object[] in doInBackground
 * and unpacked in onPostExecute for the listener, which also gets onPreScan before the work
 * starts.
 */
package com.bridaren.capture.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bridaren.capture.helper.CameraHelper;
import com.bridaren.capture.helper.FFMpegHelper;
import com.bridaren.capture.helper.FileHelper;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PurchaseHelper;
import com.bridaren.capture.model.VC;

import java.io.File;
import java.io.IOException;

import org.ffmpeg.android.FFmpegController2;

public class ImportVideoAsyncTask extends AsyncTask<Uri, Void, Object[]> {

    private File _projectFolder;
    private Context _context;
    private OnImportVideoScanListener _listener;

    public ImportVideoAsyncTask(Context context, File projectFolder, OnImportVideoScanListener listener) {
        _context = context;
        _projectFolder = projectFolder;
        _listener = listener;
    }

    @Override
    protected Object[] doInBackground(Uri... params) {
        // Layout is {accepted File or null, duration in ms, state code}: 1 accepted, 0 no Uri, -1
        // no path or unsupported type, -2 player could not open it, -4 too short, -6 too long, -5
        // too large, -100 no FFmpeg controller, any other value comes from FFMpegHelper.
        Object[] result;

        if(params.length == 0) {
            result = new Object[] { null, 0, 0 };
        } else {
            Uri videoUri = params[0];
            if(videoUri == null) {
                result = new Object[] { null, 0, 0 };
            } else {
                // A Uri with no file path behind it ends as code -1, the same code as an
                // unsupported file type.
                String videoPath = FileHelper.getPath(_context, videoUri);

                if ((videoPath == null) || (videoPath.isEmpty())) {
                    result = new Object[] { null, 0, -1 };
                } else {
                    File videoFile = new File(videoPath);

                    if (videoFile.exists() && (Helper.isJPEG(videoFile) || Helper.isPNG(videoFile) || Helper.isBitmap(videoFile))) {
                        // Still images skip every video check and get
                        // CameraHelper.STATIC_IMG_DURATION_SEC converted to milliseconds.
                        result = new Object[]{videoFile, CameraHelper.STATIC_IMG_DURATION_SEC * 1000, 1};
                    } else if (videoFile.exists() && Helper.isMp4(videoFile)) {
                        MediaPlayer _mp = MediaPlayer.create(_context, videoUri);

                        if (_mp == null) {
                            // invalid
                            result = new Object[]{null, 0, -2};
                        } else {
                            int duration = _mp.getDuration();
                            int vwidth = _mp.getVideoWidth();
                            int vheight = _mp.getVideoHeight();

                            // The player is released as soon as the three values are read, so none
                            // of the later returns can leave it open.
                            _mp.release();

                            Log.d("", "Got VIDEO path: " + videoFile.getAbsolutePath() + " " + duration + ", " + vwidth + " " + vheight);

                            // The minimum is the recording delay plus one second, so with a 500 ms
                            // delay a 1400 ms clip gets -4. The maximum depends on whether the pro
                            // purchase is present. Either side above 1920 px gets -5.
                            if (duration < CameraHelper.getVideoDelayMS() + 1000) {
                                // invalid, too short
                                result = new Object[]{null, duration, -4};
                            } else if (duration >= Helper.getVideoLimitSec(PurchaseHelper.getHasBoughtPro(_context)) * 1000) {
                                // invalid, too long
                                result = new Object[]{null, duration, -6};
                            } else if (vwidth > 1920 || vheight > 1920) {
                                // invalid, too BIG
                                result = new Object[]{null, duration, -5};
                            } else {
                                FFmpegController2 ff = null;
                                try {
                                    ff = new FFmpegController2(_context, Helper.getInternalCacheFolder(_context));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Stays -100 when the controller constructor throws, so that case
                                // still reaches the listener with its own code.
                                int status = -100;

                                if (ff != null) {
                                    status = FFMpegHelper.checkExternalVideoIsValid(ff,
                                            new VC(videoFile.getAbsolutePath(), duration, vwidth, vheight));
                                }


                                // Only a status of exactly 1 keeps the file; any other status is
                                // passed on unchanged as the clip state code.
                                if (status == 1) {
                                    result = new Object[]{videoFile, duration, 1};
                                } else {
                                    result = new Object[]{null, duration, status};
                                }
                            }
                        }
                    } else {
                        result = new Object[] {null, 0, -1};
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(_listener != null) {
            _listener.onPreScan();
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        if(_listener != null) {
            // Runs on the UI thread. Milliseconds are cut down to whole seconds, so 2999 ms is
            // reported as 2.
            _listener.onScanned((File)result[0], ((int)((int)result[1]/1000)), (int) result[2]);
        }
    }

    public interface OnImportVideoScanListener {
        public void onPreScan();
        public void onScanned(File videoFile, Integer duration, Integer clipStateCode);
    }
}
