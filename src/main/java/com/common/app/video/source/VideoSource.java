package com.common.app.video.source;

import android.opengl.EGLContext;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

/**
 * Local camera frames handed to the RTC engine as NV21 byte arrays. Frames are passed on only
 * between onStart and onStop.
 */
public class VideoSource implements IVideoSource {
    private volatile IVideoFrameConsumer consumer;
    private volatile boolean started;
    private volatile EGLContext eglContext;

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.consumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        started = true;
        return true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public void onDispose() {
        started = false;
        consumer = null;
    }

    @Override
    public int getBufferType() {
        return MediaIO.BufferType.BYTE_ARRAY.intValue();
    }

    /** The GL context the frames are drawn in, null until the capture's surface exists. */
    public EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    /** Sends one NV21 frame to the engine while started. */
    public void pushFrame(byte[] nv21, int width, int height, int rotation, long timestampMs) {
        IVideoFrameConsumer target = consumer;
        if (started && target != null) {
            target.consumeByteArrayFrame(nv21, MediaIO.PixelFormat.NV21.intValue(), width, height, rotation, timestampMs);
        }
    }
}
