package com.norribex.meterboxprobes.listener;

import android.hardware.Camera;

/**
 * Events of a CameraHelper. onPictureTaken gets the picture as JPEG bytes.
 */
public interface CameraListener {
    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    void onPreview(byte[] nv21, Camera camera);

    void onCameraClosed();

    void onCameraError(Exception e);

    void onCameraConfigurationChanged(int cameraID, int displayOrientation);

    void onPictureTaken(byte[] jpeg, Camera camera);
}
