// Stand-in for the FaceUnity recording helpers (not served here): encodes the preview's camera
// texture to H.264 with MediaCodec. Frames are drawn into the codec's input surface on the GL
// thread that calls frameAvailableSoon, using that thread's current EGL context.
package com.faceunity.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MediaVideoEncoder extends MediaEncoder {
    private static final String VERTEX = "uniform mat4 uTex;attribute vec4 aPos;attribute vec4 aCoord;varying vec2 vCoord;"
            + "void main(){gl_Position=aPos;vCoord=(uTex*aCoord).xy;}";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vCoord;uniform samplerExternalOES sTex;"
            + "void main(){gl_FragColor=texture2D(sTex,vCoord);}";

    private final int width;
    private final int height;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaCodec codec;
    private Surface inputSurface;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private int program;
    private int track = -1;
    private boolean recording;
    private long startNanos;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        // H.264 encoders want even sizes.
        this.width = Math.max(2, width & ~1);
        this.height = Math.max(2, height & ~1);
    }

    @Override
    void prepare() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        if (listener != null) listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        recording = true;
    }

    /** GL thread: the context whose textures will be drawn (the preview's). */
    public void setEglContext(EGLContext context) {
        eglContext = context;
    }

    /** GL thread: draws the external texture into the next video frame. */
    public synchronized void frameAvailableSoon(int textureId, float[] texMatrix) {
        // A frame is dropped unless the caller's current EGL context is the one given to
        // setEglContext. The library's encoder instead renders each frame on its own thread, in a
        // context shared with the preview.
        if (!recording || codec == null || eglContext == null || !eglContext.equals(EGL14.eglGetCurrentContext())) {
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        if (eglSurface == null) {
            eglSurface = EGL14.eglCreateWindowSurface(display, recordableConfig(display), inputSurface, new int[]{EGL14.EGL_NONE}, 0);
            if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
                recording = false;
                return;
            }
        }
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            GLES20.glLinkProgram(program);
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int coord = GLES20.glGetAttribLocation(program, "aCoord");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f));
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, floats(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        long now = System.nanoTime();
        if (startNanos == 0) {
            startNanos = now;
        }
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, now - startNanos);
        EGL14.eglSwapBuffers(display, eglSurface);
        EGL14.eglMakeCurrent(display, draw, read, eglContext);
        drain(false);
    }

    /**
     * This stub stops on the calling thread: it drains for up to two seconds and finishes the
     * muxer before calling onStopped. The library's encoder only flags the stop here, and its
     * encoder thread finishes and reports later.
     */
    @Override
    synchronized void stopRecording() {
        if (codec == null) {
            return;
        }
        recording = false;
        try {
            codec.signalEndOfInputStream();
            drain(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        codec.stop();
        codec.release();
        codec = null;
        if (inputSurface != null) inputSurface.release(); // Robolectric's codec gives none
        muxer.finish();
        if (listener != null) listener.onStopped(this);
    }

    private void drain(boolean endOfStream) {
        long deadline = System.currentTimeMillis() + (endOfStream ? 2000 : 0);
        while (true) {
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10_000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (data != null && track >= 0 && info.size > 0 && !config) {
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!endOfStream || System.currentTimeMillis() > deadline) {
                return;
            }
        }
    }

    private static EGLConfig recordableConfig(EGLDisplay display) {
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 0x3142 /* EGL_RECORDABLE_ANDROID */, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        return configs[0];
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
