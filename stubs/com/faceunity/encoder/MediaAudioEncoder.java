// Stand-in for the FaceUnity recording helpers (not served here). No microphone is recorded: the
// files made here hold the video track alone. It still reports prepared and stopped.
package com.faceunity.encoder;

public class MediaAudioEncoder extends MediaEncoder {

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() {
        if (listener != null) listener.onPrepared(this);
    }

    @Override
    void startRecording() {
    }

    @Override
    void stopRecording() {
        if (listener != null) listener.onStopped(this);
    }
}
