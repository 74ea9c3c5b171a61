// Stand-in for the Agora RTC SDK (not served here): what a custom video source pushes frames into.
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {
    /** format is a MediaIO.PixelFormat value (I420 or NV21); rotation in degrees. */
    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);
}
