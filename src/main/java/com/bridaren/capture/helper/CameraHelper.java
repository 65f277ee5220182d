/*
 * Recording constants, a thumbnail writer for projects, and camera focus helpers.
 * generateThumbnail gets the project folders from Helper, takes the first clip in the comparator's
 * order, grabs one frame and scales it to fit 355x200 before writing a JPEG. The focus methods
 * turn a touch on the preview into square areas in the camera's -1000..1000 space, write them into
 * the camera parameters, then start an autofocus run that reports to the caller's callback.
 */
package com.bridaren.capture.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recording size and format, clip thumbnails and camera focus.
 */
public class CameraHelper {
    /** 720p, the size every clip is recorded and encoded at. */
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final String VIDEO_EXT = "mp4";
    /** How long an imported still image plays. */
    public static final int STATIC_IMG_DURATION_SEC = 4;

    private static final int FOCUS_AREA_SIZE = 100;

    /** The start of a recording that is lost to the recorder's warm-up. */
    public static int getVideoDelayMS() {
        return 500;
    }

    /**
     * Writes thumbnail/thumb.jpg of the project from a frame of the first clip in camera/, unless
     * it is there already. Runs off the UI thread.
     */
    public static void generateThumbnail(String projectName) {
        File thumb = Helper.getThumbnailFile(Helper.getInternalProjectSubFolder(projectName, Helper.PROJECT.THUMBNAIL));
        // An existing thumbnail is kept, so repeated calls do no work; only a missing file makes a
        // new one.
        if (thumb.exists()) {
            return;
        }
        File[] files = Helper.getInternalProjectSubFolder(projectName, Helper.PROJECT.CAMERA).listFiles();
        if (files == null) {
            return;
        }
        List<File> clips = new ArrayList<>();
        for (File f : files) {
            // Dot-files and zero-length files are skipped, so neither can become the thumbnail
            // source.
            if (f.getName().endsWith(VIDEO_EXT) && !f.getName().startsWith(".") && f.length() > 0) {
                clips.add(f);
            }
        }
        if (clips.isEmpty()) {
            return;
        }
        File[] sorted = clips.toArray(new File[clips.size()]);
        // The comparator decides which clip counts as first; only sorted[0] is read.
        Arrays.sort(sorted, new com.bridaren.capture.custom.NaturalOrderComparator());

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sorted[0].getAbsolutePath());
            // Tries the sync frame nearest 3 seconds in, then falls back to the retriever's
            // default frame when that gives null.
            Bitmap frameImage = retriever.getFrameAtTime(3000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frameImage == null) {
                frameImage = retriever.getFrameAtTime();
            }
            if (frameImage == null) {
                return;
            }
            Matrix m = new Matrix();
            // ScaleToFit.CENTER keeps the aspect ratio: a 1280x720 frame scales by min(355/1280,
            // 200/720) = 0.2773, to about 355x200.
            m.setRectToRect(new RectF(0, 0, frameImage.getWidth(), frameImage.getHeight()), new RectF(0, 0, 355, 200), Matrix.ScaleToFit.CENTER);
            Bitmap bitmap = Bitmap.createBitmap(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), m, true);
            FileOutputStream out = new FileOutputStream(thumb);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            // Removing the partial file matters, because the exists check above would otherwise
            // skip this project on every later call.
            thumb.delete();
        } finally {
            try {
                // The catch is needed because release declares IOException.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Focuses (and meters, where supported) on the touched point of the preview view.
     */
    public static void focusOnTouch(float x, float y, Camera camera, boolean meteringSupported, View cameraView, Camera.AutoFocusCallback callback) {
        Rect focusRect = calculateTapArea(x, y, 1f, cameraView);
        Camera.Parameters parameters = camera.getParameters();
        // Focus areas are set only when the camera accepts at least one; autofocus still runs
        // either way.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            parameters.setFocusAreas(Arrays.asList(new Camera.Area(focusRect, 1000)));
        }
        if (meteringSupported) {
            // The metering square is 1.5 times the focus square, 150 units on a side instead of
            // 100.
            Rect meteringRect = calculateTapArea(x, y, 1.5f, cameraView);
            parameters.setMeteringAreas(Arrays.asList(new Camera.Area(meteringRect, 1000)));
        }
        // Changes to the parameters object take effect only once it is written back here.
        camera.setParameters(parameters);
        camera.autoFocus(callback);
    }

    public static void focusAuto(Camera camera, Camera.AutoFocusCallback callback) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        camera.autoFocus(callback);
    }

    /** Maps a point of the view to a square area in the camera's -1000..1000 space. */
    private static Rect calculateTapArea(float x, float y, float coefficient, View view) {
        int areaSize = (int) (FOCUS_AREA_SIZE * coefficient);
        // The floor of 1 avoids division by zero for a view that has not been laid out.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        // Maps 0..width onto -1000..1000: a tap at x = 540 on a view 1080 wide gives centerX 0.
        int centerX = (int) (x / width * 2000 - 1000);
        int centerY = (int) (y / height * 2000 - 1000);
        // Clamping keeps the whole square in range: a tap at the left edge gives centerX -1000 and
        // left -1050, clamped to -1000.
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        return new Rect(left, top, left + areaSize, top + areaSize);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
