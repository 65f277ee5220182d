/*
 * Builds a thumbnail for each video clip on a background thread and reports it to a listener.
 * generateThumbnail grabs frames near 2 s and 3 s and scales each to fit 355x200. When both frames
 * decode, it measures white balance on the first frame, stores it on the clip and saves the clip
 * through WeaveAdapter. It then writes the combined or single frame as a JPEG in the internal
 * cache folder. onPreExecute calls OnPreScan on the UI thread before doInBackground processes each
 * clip passed to execute.
 */
package com.bridaren.capture.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import com.bridaren.capture.database.WeaveAdapter;
import com.bridaren.capture.gl.efx.shade.Enhancement;
import com.bridaren.capture.helper.BitmapHelper;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.Video;
import com.bridaren.capture.natives.JniBitmapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * AsyncTask for when creating VC when Video is being loaded
 */
public class VideoImageGrabberAsyncTask extends AsyncTask<VC, Void, Void> {
    private ImageGrabberListener _listener;
    private Context _ctx;
    private Video _video;

    public VideoImageGrabberAsyncTask(Context context, Video project, ImageGrabberListener listener) {
        _ctx = context;
        _video = project;
        _listener = listener;
    }

    /**
     * Returns null when the clip is null, its file is missing, or no frame decodes. Errors from
     * writing the JPEG are thrown to the caller.
     */
    public static File generateThumbnail(Video project, VC vc, Context context) throws Exception {
        File file = null;
        if (vc != null && vc.getFile().exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(vc.getPath());

            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                // i = 0 asks for 2 s (2,000,000 us) and i = 1 for 3 s (3,000,000 us).
                int currentSec = i + 2;
                long timeUs = currentSec * 1000 * 1000;

                // OPTION_NEXT_SYNC returns the sync frame at or after the requested time, or null
                // when none can be decoded.
                Bitmap frameImage = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                if (frameImage != null) {
                    Matrix m = new Matrix();
                    // CENTER scaling keeps the aspect ratio. For example, 1920x1080 is scaled by
                    // min(355/1920, 200/1080), about 0.185, giving roughly 355x200.
                    m.setRectToRect(new RectF(0, 0, frameImage.getWidth(), frameImage.getHeight()), new RectF(0, 0, 355f, 200f), Matrix.ScaleToFit.CENTER);
                    Bitmap scaledImage = Bitmap.createBitmap(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), m, true);

                    if (scaledImage != null) bitmaps.add(scaledImage);
                    frameImage.recycle();
                }
            }
            retriever.release();

            WeaveAdapter dbAdapter = WeaveAdapter.getInstance(context);

            // Automatically applies white balance to clip on grab
            if (bitmaps.size() == 2) {
                Bitmap bmp = bitmaps.get(0);
                Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);

                if (copy != null && copy.getConfig() == Bitmap.Config.ARGB_8888) {
                    try {
                        int[] vMinMax = JniBitmapHelper.getWBInfo(copy, 1, 1);
                        Log.d("JniBitmapHelper", "Bitmap got info! " + Arrays.toString(vMinMax));

                        // Persist enhancement info to clip and database
                        Enhancement enhancement = new Enhancement();
                        enhancement.setAutoWB(vMinMax);
                        vc.setEnhancement(enhancement);

                        if (dbAdapter != null) dbAdapter.commitVideoClip(project, vc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    copy.recycle();
                }
            }

            Bitmap finalBitmap = null;

            // A single frame is used as is; two frames are merged by BitmapHelper.combineImages.
            if (bitmaps.size() == 1) {
                finalBitmap = bitmaps.get(0);
            } else if (bitmaps.size() > 1) {
                finalBitmap = BitmapHelper.combineImages(bitmaps.get(0), bitmaps.get(1));
            }

            if (finalBitmap != null) {
                // The file gets a random long as its name and is written at JPEG quality 70.
                file = new File(Helper.getInternalCacheFolder(context), new Random().nextLong() + ".jpeg");
                FileOutputStream fOut = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                fOut.flush();
                fOut.close();
                finalBitmap.recycle();
            }

            // Frees the scaled frames once the JPEG has been written.
            for (Bitmap bitmap : bitmaps) bitmap.recycle();
        }
        return file;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (_listener != null) _listener.OnPreScan();
    }

    /**
     * Clips are handled one at a time. An exception for one clip is discarded, so the rest still
     * get thumbnails.
     */
    @Override
    protected Void doInBackground(VC... voids) {
        if (voids != null) {
            for (VC vc : voids) {
                try {
                    prepareThumbnail(_video, vc);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * The thumbnail is attached to the clip only when a listener exists. OnImageGrabbed is called
     * on the worker thread, not the UI thread.
     */
    private void prepareThumbnail(Video project, VC vc) throws Exception {
        File thumbnail = generateThumbnail(project, vc, _ctx);
        if (thumbnail != null && thumbnail.exists() && _listener != null) {
            vc.setThumbnail(thumbnail);
            _listener.OnImageGrabbed(vc);
        }
    }

    public interface ImageGrabberListener {
        void OnPreScan();

        void OnImageGrabbed(VC vc);
    }
}
