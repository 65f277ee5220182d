/*
 * Stand-in for CWAC camera's CameraView (not served): the preview surface and the camera behind
 * it. The camera is a device: this view shows a plain preview area and opens the host's
 * android.hardware.Camera.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {
    private Camera _camera;
    private int _cameraId = -1;

    public CameraView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    void open(boolean front) {
        if (_camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                _cameraId = i;
                break;
            }
        }
        try {
            _camera = _cameraId >= 0 ? Camera.open(_cameraId) : Camera.open();
        } catch (RuntimeException e) {
            _camera = null;
        }
    }

    void close() {
        if (_camera != null) {
            _camera.release();
            _camera = null;
        }
    }

    public Camera getCamera() {
        return _camera;
    }

    int getCameraId() {
        return Math.max(0, _cameraId);
    }
}
