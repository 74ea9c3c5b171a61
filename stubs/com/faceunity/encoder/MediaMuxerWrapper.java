// Stand-in for the FaceUnity recording helpers (not served here): writes the encoders' output to
// an mp4 file with Android's MediaMuxer.
package com.faceunity.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MediaMuxerWrapper {
    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private boolean started;
    private boolean stopped;

    public MediaMuxerWrapper(String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws Exception {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    public void stopRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.stopRecording();
        }
    }

    /** The video track is the only one; the muxer starts once it is added. */
    synchronized int addTrack(MediaFormat format) {
        // This stub starts the muxer on the first track, so a second addTrack would make
        // MediaMuxer throw. The FaceUnity wrapper starts the muxer only after every encoder has
        // added its track.
        int track = muxer.addTrack(format);
        muxer.start();
        started = true;
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started && !stopped) {
            muxer.writeSampleData(track, data, info);
        }
    }

    synchronized void finish() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (started) {
            muxer.stop();
        }
        muxer.release();
    }
}
