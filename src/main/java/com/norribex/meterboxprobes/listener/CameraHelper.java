/*
 * Owns one camera from open to release. init registers for surface events; start opens the camera,
 * applies orientation and preview size and begins the preview; release stops and frees it. The
 * TextureView's surface may arrive before or after start, so start attaches it when it is already
 * available and onSurfaceTextureAvailable attaches it when the camera is already open. Every
 * preview frame goes to the listener, and a pending take() request is served on the next frame.
 * start, release and the surface callbacks are synchronized on this helper, so only one of them
 * changes the camera at a time.
 */
package com.norribex.meterboxprobes.listener;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Runs an android.hardware.Camera preview on a TextureView and reports to a CameraListener. The
 * preview size is the supported one whose shape is closest to the preview view's. take() turns
 * the next preview frame (NV21) into a JPEG and hands it to onPictureTaken.
 */
public class CameraHelper implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    /**
     * Pixel size of the preview view; it is used only to compare aspect ratios in getBestSize.
     */
    private final Point previewViewSize;
    private final int rotation;
    private final int specificCameraId;
    /**
     * Only passed on to onCameraOpened; it does not change the preview here.
     */
    private final boolean isMirror;
    private final TextureView previewView;
    private final CameraListener cameraListener;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Set by take() and cleared on the next preview frame, so one request gives one picture.
     */
    private boolean takePicture;

    private CameraHelper(Builder builder) {
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
        specificCameraId = builder.specificCameraId;
        isMirror = builder.isMirror;
        previewView = builder.previewView;
        cameraListener = builder.cameraListener;
    }

    public void init() {
        previewView.setSurfaceTextureListener(this);
    }

    public synchronized void start() {
        // A second start while a camera is open does nothing, so only one camera is held.
        if (camera != null) {
            return;
        }
        try {
            // Any failure from here on goes to onCameraError. If it happens after open succeeds,
            // camera stays set, so release is needed before start can open again.
            camera = Camera.open(specificCameraId);
            int displayOrientation = getDisplayOrientation();
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = camera.getParameters();
            // At 90 or 270 degrees the sensor's width lies along the view's height, so getBestSize
            // inverts the view's ratio before matching.
            previewSize = getBestSize(parameters.getSupportedPreviewSizes(), displayOrientation % 180 != 0);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            if (previewView.isAvailable()) {
                camera.setPreviewTexture(previewView.getSurfaceTexture());
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
            cameraListener.onCameraOpened(camera, specificCameraId, displayOrientation, isMirror);
        } catch (Exception e) {
            cameraListener.onCameraError(e);
        }
    }

    public void take() {
        // A request made while no preview is running waits until frames arrive.
        takePicture = true;
    }

    public synchronized void release() {
        if (camera == null) {
            return;
        }
        // Clearing the callback first stops onPreviewFrame from being called on a camera that is
        // being released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        cameraListener.onCameraClosed();
    }

    /**
     * Clockwise turn of the preview for the display rotation (Surface.ROTATION_*), a front camera
     * being mirrored.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(specificCameraId, info);
        // Worked example: a back sensor at 90 with rotation 1 gives (90 - 90 + 360) % 360 = 0; a
        // front sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90.
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private Camera.Size getBestSize(List<Camera.Size> sizes, boolean turned) {
        // Example: a 1080x1920 view with turned true gives a ratio of about 1.78, so 1920x1080
        // (1.78) beats 640x480 (1.33). Only shape counts; on a tie the earlier size in the list is
        // kept, whatever its resolution.
        float ratio = turned ? (float) previewViewSize.y / previewViewSize.x : (float) previewViewSize.x / previewViewSize.y;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs((float) size.width / size.height - ratio) < Math.abs((float) best.width / best.height - ratio)) {
                best = size;
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        // Every frame reaches onPreview, including the one that is turned into a picture.
        cameraListener.onPreview(nv21, camera);
        if (takePicture) {
            takePicture = false;
            cameraListener.onPictureTaken(toJpeg(nv21), camera);
        }
    }

    /**
     * NV21 is the full-size Y plane followed by one V,U pair per 2x2 block.
     */
    private byte[] toJpeg(byte[] nv21) {
        int w = previewSize.width, h = previewSize.height;
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int y = nv21[j * w + i] & 0xff;
                // Each pair of rows shares one chroma row of w bytes, and i & ~1 rounds down to an
                // even column. For example, with w=4 and h=2, pixel (3,1) gives 8 + 0 + 2 = 10, so
                // v is at 10 and u at 11.
                int uv = w * h + (j >> 1) * w + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                // BT.601 full-range conversion with chroma centred at 128; each channel is clamped
                // to 0–255 before it is shifted into ARGB.
                argb[j * w + i] = 0xff000000 | clamp(y + 1.402f * v) << 16
                        | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90. The bitmap is recycled right after compressing, since only the bytes are
        // returned.
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    private static int clamp(float c) {
        // The cast truncates toward zero, so 255.9 gives 255 and -0.5 gives 0.
        return Math.max(0, Math.min(255, (int) c));
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
            } catch (IOException e) {
                cameraListener.onCameraError(e);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (camera != null) {
            camera.stopPreview();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; the camera stays
        // open until release.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Unset fields default to 0, false or null. previewViewSize, previewView and cameraListener
     * are used later without null checks, so they must be set.
     */
    public static final class Builder {
        private Point previewViewSize;
        private int rotation;
        private int specificCameraId;
        private boolean isMirror;
        private TextureView previewView;
        private CameraListener cameraListener;

        public Builder previewViewSize(Point size) {
            previewViewSize = size;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder specificCameraId(int cameraId) {
            specificCameraId = cameraId;
            return this;
        }

        public Builder isMirror(boolean mirror) {
            isMirror = mirror;
            return this;
        }

        public Builder previewOn(TextureView view) {
            previewView = view;
            return this;
        }

        public Builder cameraListener(CameraListener listener) {
            cameraListener = listener;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
