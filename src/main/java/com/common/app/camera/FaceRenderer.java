/*
 * Runs the camera and draws its picture on the GL thread of a GLSurfaceView. The camera is opened
 * and closed on the caller's thread, while everything touching GL or the SurfaceTexture is queued
 * to or called on the GL thread. The camera's byte frames cross between the two threads through
 * lastFrame, under a lock on this renderer. A preview starts only once both the open camera and
 * the surface texture exist, so attachPreview is called from both sides and the later call
 * connects them. Each draw updates the texture, lets the callback replace it, and draws a
 * full-view quad mirrored and rotated by the camera's orientation.
 */
package com.common.app.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.common.app.video.capture.VideoCapturer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview drawn on a GLSurfaceView. The camera writes into an external OES texture; each
 * frame, with its NV21 bytes, goes through the callback (the beauty processor), and the texture
 * it returns is drawn upright (mirrored for the front camera).
 */
public class FaceRenderer implements GLSurfaceView.Renderer {

    /**
     * All five methods run on the GL thread, either as Renderer calls or through queueEvent. If
     * onDrawFrame returns 0 or less, the camera's own texture is drawn.
     */
    public interface RendererCallback {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        /** Returns the OES texture to draw. timestamp is in nanoseconds. */
        int onDrawFrame(byte[] image, int textureId, int width, int height, float[] matrix, long timestamp);

        void onCameraChange(int cameraFacing, int cameraOrientation);

        void onSurfaceDestroy();
    }

    /**
     * Positions go through uMvp (mirror and rotation), and texture coordinates go through uTex,
     * the SurfaceTexture's transform matrix.
     */
    private static final String VERTEX = "uniform mat4 uMvp;uniform mat4 uTex;attribute vec4 aPos;attribute vec4 aCoord;"
            + "varying vec2 vCoord;void main(){gl_Position=uMvp*aPos;vCoord=(uTex*aCoord).xy;}";
    /**
     * External OES textures need this extension, and the directive must stand on its own line,
     * hence the newline.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vCoord;uniform samplerExternalOES sTex;"
            + "void main(){gl_FragColor=texture2D(sTex,vCoord);}";
    /**
     * Corners of the full view in triangle-strip order, paired one by one with the texture corners
     * in COORDS.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final Context context;
    private final GLSurfaceView glView;
    private final RendererCallback callback;
    private final float[] texMatrix = new float[16];
    private final float[] mvp = new float[16];
    /**
     * Direct buffers in native order, as glVertexAttribPointer reads client-side arrays.
     */
    private final FloatBuffer quad = floats(QUAD);
    private final FloatBuffer coords = floats(COORDS);

    private Camera camera;
    /**
     * These values are used until a camera is opened. openCamera overwrites orientation, and it
     * overwrites the size when a preview size is chosen.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int orientation = 270;
    private int previewWidth = 1280;
    private int previewHeight = 720;
    /**
     * Whether resume should reopen the camera. start and openCamera set it, and release clears it.
     */
    private boolean started;
    private SurfaceTexture surfaceTexture;
    private int oesTexture;
    private int program;
    /**
     * Newest camera bytes, written on the camera callback thread and read on the GL thread, both
     * under the lock on this. Only the last frame is kept.
     */
    private byte[] lastFrame;
    private int surfaceWidth;
    private int surfaceHeight;

    public FaceRenderer(Context context, GLSurfaceView glView, RendererCallback callback) {
        this.context = context;
        this.glView = glView;
        this.callback = callback;
    }

    /** Opens the camera now (and again on every resume). */
    public void start() {
        started = true;
        openCamera();
    }

    public void resume() {
        // The GL view resumes first; a reopened camera then attaches through an event queued to
        // that GL thread.
        glView.onResume();
        if (started) {
            openCamera();
        }
    }

    public void pause() {
        closeCamera();
        glView.onPause();
    }

    public void release() {
        // Cleared first so a later resume does not reopen the camera. The SurfaceTexture and
        // texture are freed in a queued event because GL objects must be deleted on the thread
        // that owns the context.
        started = false;
        closeCamera();
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callback.onSurfaceDestroy();
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                if (oesTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
                    oesTexture = 0;
                }
            }
        });
    }

    /** Opens the current camera; a failure (e.g. no permission) leaves the preview empty. */
    public void openCamera() {
        // Set even when the open below fails, so the next resume tries again.
        started = true;
        // With the camera already open this does nothing, so BeautyCamera.resume calling it after
        // FaceRenderer.resume opens the camera only once.
        if (camera != null) {
            return;
        }
        try {
            int id = cameraId(facing);
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            orientation = info.orientation;
            Camera.Parameters params = camera.getParameters();
            // When no size comes back, the camera keeps its own preview size, and previewWidth and
            // previewHeight keep their former values.
            Camera.Size size = VideoCapturer.closestSize(params, 1280, 720);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);
                previewWidth = size.width;
                previewHeight = size.height;
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // Only the reference is stored; the GL thread reads it under the same lock.
                    synchronized (FaceRenderer.this) {
                        lastFrame = data;
                    }
                }
            });
            // Copied so the queued event reports this open's values, even if switchCamera changes
            // the fields before it runs.
            final int cameraFacing = facing;
            final int cameraOrientation = orientation;
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    callback.onCameraChange(cameraFacing, cameraOrientation);
                    // If the surface texture does not exist yet this does nothing, and
                    // onSurfaceCreated attaches the camera later.
                    attachPreview();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A camera that opened but failed during setup is released, leaving camera null so
            // openCamera can be tried again.
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    public void restartPreview() {
        if (camera == null) {
            openCamera();
            return;
        }
        camera.stopPreview();
        camera.startPreview();
    }

    public void switchCamera() {
        // Toggles between front and back, then reopens so that cameraId, orientation and the
        // preview size follow the new side.
        facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        closeCamera();
        openCamera();
    }

    /** Width of the upright picture. */
    public int getWidth() {
        // With orientation 90 or 270 the sides swap: a 1280x720 preview gives width 720 and height
        // 1280. At 0 or 180 it gives width 1280.
        return orientation % 180 == 0 ? previewWidth : previewHeight;
    }

    /** Height of the upright picture. */
    public int getHeight() {
        return orientation % 180 == 0 ? previewHeight : previewWidth;
    }

    /** Degrees the camera frames turn clockwise to stand upright. */
    public int getFrameRotation() {
        return orientation;
    }

    private void closeCamera() {
        if (camera != null) {
            // The preview callback is removed before release so no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** GL thread: points the open camera at the surface texture, once both exist. */
    private void attachPreview() {
        // Read once into a local because the camera field is written on another thread.
        Camera cam = camera;
        if (cam == null || surfaceTexture == null) {
            return;
        }
        try {
            cam.setPreviewTexture(surfaceTexture);
            cam.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        oesTexture = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // onSurfaceCreated can run again for a new GL context, so the old SurfaceTexture is
        // released before one is made for the new texture.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                // With the when-dirty render mode, each new camera image asks for a draw.
                glView.requestRender();
            }
        });
        program = buildProgram();
        callback.onSurfaceCreated(gl, config);
        // Connects the camera if it was opened before the surface existed.
        attachPreview();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        callback.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera image into oesTexture. This must happen on the GL thread that
        // owns the texture.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        byte[] frame;
        synchronized (this) {
            frame = lastFrame;
        }
        int texture = oesTexture;
        // Until the first preview callback there are no bytes, so the callback is skipped and the
        // camera texture is drawn as is.
        if (frame != null) {
            int result = callback.onDrawFrame(frame, oesTexture, previewWidth, previewHeight, texMatrix, surfaceTexture.getTimestamp());
            if (result > 0) {
                texture = result;
            }
        }
        // scaleM and rotateM both multiply on the right, so a vertex is first rotated by
        // -orientation about z and then, for the front camera, mirrored in x. With orientation
        // 270, the quad turns by -270 degrees, which is the same as 90 degrees counter-clockwise.
        Matrix.setIdentityM(mvp, 0);
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Matrix.scaleM(mvp, 0, -1f, 1f, 1f);
        }
        Matrix.rotateM(mvp, 0, -orientation, 0f, 0f, 1f);
        // Set on every frame: the callback may draw elsewhere (e.g. into a recorder) in between.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        // Both matrices are set on every frame: texMatrix changes with each image, and mvp changes
        // with facing and orientation.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int coord = GLES20.glGetAttribLocation(program, "aCoord");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, coords);
        // Four vertices drawn as a strip make the two triangles that cover the view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Called from onSurfaceCreated, since a program belongs to the GL context current on that
     * thread.
     */
    private static int buildProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // When no camera has the requested facing, camera 0 is used.
        return 0;
    }
}
