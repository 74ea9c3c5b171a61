// Stand-in for the FaceUnity recording helpers (not served here): an encoder feeding a MediaMuxerWrapper.
package com.faceunity.encoder;

public abstract class MediaEncoder {

    /** Called on the thread that starts or stops the recording. */
    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final MediaMuxerWrapper muxer;
    protected final MediaEncoderListener listener;

    protected MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    abstract void prepare() throws Exception;

    abstract void startRecording();

    abstract void stopRecording();
}
