/*
 * Stand-in for CWAC camera's CameraFragment (not served). The camera is a device that can't be
 * had here: recording is done for real by this machine's ffmpeg, which writes a test-pattern
 * video with a tone (lavfi testsrc and sine) at the recording size into the file the host names,
 * in real time, until stopRecording ends it. The clip is then a playable MP4 of the recorded
 * length.
 */
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class CameraFragment extends Fragment {
    private SimpleCameraHost _host;
    private CameraView _cameraView;
    private Process _recorder;

    public void setHost(SimpleCameraHost host) {
        _host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _cameraView = new CameraView(getActivity());
        return _cameraView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_cameraView != null && _host != null) {
            _cameraView.open(_host.useFrontFacingCamera());
            if (isAutoFocusAvailable()) {
                _host.autoFocusAvailable();
            } else {
                _host.autoFocusUnavailable();
            }
        }
    }

    @Override
    public void onPause() {
        if (isRecording()) {
            try {
                stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (_cameraView != null) {
            _cameraView.close();
        }
        super.onPause();
    }

    public CameraView getCameraView() {
        return _cameraView;
    }

    public boolean isAutoFocusAvailable() {
        Camera camera = _cameraView == null ? null : _cameraView.getCamera();
        if (camera == null) {
            return false;
        }
        String mode = camera.getParameters().getFocusMode();
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
    }

    public void lockToLandscape(boolean lock) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public boolean isRecording() {
        return _recorder != null;
    }

    /** Starts writing the clip to the host's file. */
    public void record() throws Exception {
        if (_recorder != null) {
            throw new IllegalStateException("Already recording");
        }
        File out = _host.getVideoPath();
        ProcessBuilder pb = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y",
                "-re", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=30",
                "-re", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                "-c:a", "aac", out.getAbsolutePath());
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        _recorder = pb.start();
    }

    /** Ends the clip: ffmpeg finishes the file and exits. */
    public void stopRecording() throws IOException {
        Process recorder = _recorder;
        _recorder = null;
        if (recorder == null) {
            return;
        }
        OutputStream in = recorder.getOutputStream();
        try {
            in.write('q');
            in.flush();
            in.close();
        } catch (IOException e) {
            // ffmpeg has gone already
        }
        try {
            if (!recorder.waitFor(15, TimeUnit.SECONDS)) {
                recorder.destroy();
                throw new IOException("The recorder did not stop");
            }
        } catch (InterruptedException e) {
            recorder.destroy();
            throw new IOException(e);
        }
    }
}
