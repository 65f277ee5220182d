/*
 * Stand-in for CWAC camera's SimpleCameraHost (not served): what the fragment asks of the app
 * about the camera and where recordings go.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class SimpleCameraHost {
    public SimpleCameraHost(Context context) {
    }

    public void autoFocusAvailable() {
    }

    public void autoFocusUnavailable() {
    }

    public void configureRecorderProfile(int cameraId, MediaRecorder recorder) {
    }

    public boolean useFrontFacingCamera() {
        return false;
    }

    protected File getVideoDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    protected String getVideoFilename() {
        return "video-" + System.currentTimeMillis() + ".mp4";
    }

    File getVideoPath() {
        File dir = getVideoDirectory();
        dir.mkdirs();
        return new File(dir, getVideoFilename());
    }
}
