/*
 * Ties the camera preview to the beauty processor and the outgoing video source. init builds a
 * GLSurfaceView whose FaceRenderer calls back on the GL thread. When the surface is created, the
 * current EGL context goes to videoSource and the processor is set up. On every drawn frame, the
 * processor's output bytes are pushed to videoSource, and its texture is what FaceRenderer draws.
 * resume, pause and release pass through to the renderer, and release also disposes the video
 * source.
 */
package com.common.app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import androidx.core.content.ContextCompat;

import com.common.app.video.source.VideoSource;
import com.faceunity.FURenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Local camera of a call, match or live room: a GLSurfaceView preview through FaceRenderer, with
 * every frame run through the beauty processor and handed to the RTC engine via getVideoSource().
 */
public class BeautyCamera {
    private final Context context;
    private final VideoSource videoSource = new VideoSource();
    private GLSurfaceView previewView;
    private FaceRenderer renderer;
    private FURenderer beauty;

    public BeautyCamera(Context context) {
        this.context = context;
    }

    /** Builds the preview view and renderer; the camera opens on openCamera or resume. */
    public void init() {
        // init runs once, and getPreviewView calls it, so the first access builds everything.
        if (renderer != null) {
            return;
        }
        beauty = new FURenderer.Builder(context).maxFaces(4).inputTextureType(1).build();
        previewView = new GLSurfaceView(context);
        // The client version must be set before setRenderer, and the renderer's shaders are
        // written for OpenGL ES 2.0.
        previewView.setEGLContextClientVersion(2);
        renderer = new FaceRenderer(context, previewView, new FaceRenderer.RendererCallback() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Runs on the GL thread with the preview's context current, so the video source
                // gets the context that owns the camera texture.
                videoSource.setEglContext(EGL14.eglGetCurrentContext());
                beauty.onSurfaceCreated();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public int onDrawFrame(byte[] image, int textureId, int width, int height, float[] matrix, long timestamp) {
                // The processor gets a buffer the size of the camera bytes, and it is that buffer,
                // not image, that is pushed. renderer is already assigned here because it is set
                // before setRenderer starts the GL thread.
                byte[] processed = new byte[image.length];
                int texture = beauty.onDrawFrame(image, textureId, width, height, processed, width, height);
                // The timestamp arrives in nanoseconds and is divided by
                // FURenderer.NANOS_PER_MILLI before it is pushed.
                videoSource.pushFrame(processed, width, height, renderer.getFrameRotation(), timestamp / FURenderer.NANOS_PER_MILLI);
                return texture;
            }

            @Override
            public void onCameraChange(int cameraFacing, int cameraOrientation) {
                beauty.onCameraChange(cameraFacing, cameraOrientation);
            }

            @Override
            public void onSurfaceDestroy() {
                beauty.onSurfaceDestroyed();
            }
        });
        previewView.setRenderer(renderer);
        // FaceRenderer requests a render for each new camera image, so frames are drawn only then.
        // This must follow setRenderer, which creates the GL thread.
        previewView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public GLSurfaceView getPreviewView() {
        init();
        return previewView;
    }

    public FaceRenderer getCameraRenderer() {
        return renderer;
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    /** Resumes the preview and, with the CAMERA permission, opens the camera. */
    public void resume() {
        if (renderer == null) {
            return;
        }
        renderer.resume();
        // Without the permission this line does not open the camera. renderer.resume still reopens
        // it when an earlier open set its started flag.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            renderer.openCamera();
        }
    }

    public void pause() {
        if (renderer != null) {
            renderer.pause();
        }
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
        }
        videoSource.onDispose();
    }
}
