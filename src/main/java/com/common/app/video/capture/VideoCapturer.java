/*
 * Opens the front camera while the RTC engine has this source started, and feeds it the preview
 * frames. onStart calls startCapture, which configures the camera and attaches a SurfaceTexture
 * that nothing draws. It also registers a callback that passes each frame first to the listener,
 * then to pushFrame with the sensor rotation. onStop and release close the camera through
 * releaseCamera, and the capturing flag turns repeated starts and stops into no-ops. Failures
 * while opening are reported through onCapturerError rather than thrown.
 */
package com.common.app.video.capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;

import com.common.app.video.source.VideoSource;

/**
 * Front camera capture without a preview of its own: each NV21 frame goes through the listener
 * (which may change it in place) and then to the RTC engine, whose local renderer shows it.
 */
public class VideoCapturer extends VideoSource {

    public interface OnCaptureListener {
        void onCapturerStarted();

        void onCapturerError();

        /** Returns the texture to draw; the frame may be changed in place. */
        int onFrameAvailable(int textureId, byte[] frame, int width, int height);

        void onCapturerStopped();
    }

    private final Context context;
    private final int width;
    private final int height;
    /**
     * Optional; every call site checks it for null, and it may be set before or after capture
     * starts.
     */
    private OnCaptureListener listener;
    private Camera camera;
    private SurfaceTexture texture;
    /**
     * The camera's mounting orientation in degrees, read once at start and sent unchanged with
     * every frame; for example, 270 for a sensor mounted at 270.
     */
    private int rotation;
    private boolean capturing;

    public VideoCapturer(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void setOnCaptureListener(OnCaptureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onStart() {
        // super runs first to mark the source started, so pushFrame forwards the first frames
        // instead of dropping them.
        super.onStart();
        startCapture();
        // Returns true even when opening failed; that failure reaches only the listener.
        return true;
    }

    @Override
    public void onStop() {
        // The camera is closed before the base class stops forwarding frames.
        stopCapture();
        super.onStop();
    }

    public void startCapture() {
        if (capturing) {
            return;
        }
        try {
            int id = frontCameraId();
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            rotation = info.orientation;
            Camera.Parameters params = camera.getParameters();
            // width and height are only a request; the chosen size may differ, and each frame
            // reports its actual size.
            Camera.Size size = closestSize(params, width, height);
            // When no sizes are listed, the camera's default preview size stays.
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);
            }
            // The camera needs a target to deliver preview frames; nothing draws this texture.
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // The size is read from the camera on each frame rather than cached.
                    Camera.Size s = cam.getParameters().getPreviewSize();
                    if (listener != null) {
                        // The return value is unused and the texture id is always 0; what
                        // pushFrame sends is data, including any changes the listener made to it
                        // in place.
                        listener.onFrameAvailable(0, data, s.width, s.height);
                    }
                    pushFrame(data, s.width, s.height, rotation, SystemClock.elapsedRealtime());
                }
            });
            camera.startPreview();
            capturing = true;
            if (listener != null) {
                listener.onCapturerStarted();
            }
        } catch (Exception e) {
            // Anything thrown while opening or configuring lands here. releaseCamera undoes
            // whatever part was set up, since camera and texture may each still be null.
            e.printStackTrace();
            releaseCamera();
            if (listener != null) {
                listener.onCapturerError();
            }
        }
    }

    public void stopCapture() {
        if (!capturing) {
            return;
        }
        releaseCamera();
        if (listener != null) {
            listener.onCapturerStopped();
        }
    }

    public void release() {
        // When capture never started, stopCapture does nothing and no onCapturerStopped is sent,
        // but the source is still disposed.
        stopCapture();
        onDispose();
    }

    private void releaseCamera() {
        // Cleared first, so a later startCapture can reopen the camera even after a failed start.
        capturing = false;
        if (camera != null) {
            // The callback is removed before the preview stops, so no frame is delivered to a
            // camera being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // With no front camera, camera 0 is used, whichever way it faces.
        return 0;
    }

    /** The supported preview size nearest to width x height, or null when none is listed. */
    public static Camera.Size closestSize(Camera.Parameters params, int width, int height) {
        Camera.Size best = null;
        if (params.getSupportedPreviewSizes() == null) {
            return null;
        }
        for (Camera.Size s : params.getSupportedPreviewSizes()) {
            // Compares pixel areas only, ignoring aspect ratio, and the strict less-than keeps the
            // first listed size on a tie. For example, a 640x480 request (307200 pixels) against
            // 1280x720 (921600) and 352x288 (101376) gives differences of 614400 and 205824, so
            // 352x288 wins.
            if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                best = s;
            }
        }
        return best;
    }
}
