// Stand-in for the Agora RTC SDK (not served here): a TextureView that renders the frames it is handed.
package io.agora.rtc.mediaio;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.EGLContext;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Remote renderer of the call screen (declared in its layout). Frames arrive as I420/NV21 byte
 * arrays and are drawn while the texture is available.
 */
public class AgoraTextureView extends TextureView implements IVideoSink {
    private EGLContext sharedContext;
    private MediaIO.BufferType bufferType = MediaIO.BufferType.BYTE_ARRAY;
    private MediaIO.PixelFormat pixelFormat = MediaIO.PixelFormat.I420;
    private volatile boolean started;

    public AgoraTextureView(Context context) {
        this(context, null);
    }

    public AgoraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the capturer's EGL context; drawing here goes through a Canvas and does not need it. */
    public void init(EGLContext sharedContext) {
        this.sharedContext = sharedContext;
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        this.bufferType = bufferType;
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    @Override
    public boolean onInitialize() {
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
    }

    @Override
    public int getBufferType() {
        return bufferType.intValue();
    }

    @Override
    public int getPixelFormat() {
        return pixelFormat.intValue();
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        if (!started || !isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            FramePainter.draw(canvas, data, format, width, height, rotation);
        } finally {
            unlockCanvasAndPost(canvas);
        }
    }
}
