/*
 * Holds video encoding settings and turns them into Agora encoder values. getVideoDimensions falls
 * back to 1280x720 when either side is zero, and getVideoFrameRate maps framerate onto a fixed set
 * of frame-rate constants, with 15 fps as the fallback. The object is parcelled as six ints in
 * declaration order.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class VideoConfig implements Parcelable {
    public int width;
    public int height;
    public int bitrate;
    public int framerate;
    public int is_upload_network; // 是否采集对方网络状态,1是，0否
    public int type; // 1: android, 2ios

    /**
     * Both sides must be non-zero to be used: 640x360 yields a 640x360 dimension, while 640x0 or
     * 0x0 yields 1280x720. Negative values are passed through unchanged.
     */
    public VideoEncoderConfiguration.VideoDimensions getVideoDimensions(){
        return width != 0 && height !=0 ? new VideoEncoderConfiguration.VideoDimensions(width, height) :
                VideoEncoderConfiguration.VD_1280x720;
    }

    /**
     * Only 1, 7, 10, 24 and 30 map to matching constants; any other value, such as 0, 15 or 60,
     * gives 15 fps. bitrate takes no part here.
     */
    public VideoEncoderConfiguration.FRAME_RATE getVideoFrameRate() {
        switch (framerate) {
            case 1:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
            case 7:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
            case 10:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
            case 24:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
            case 30:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
            default:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        }
    }


    /**
     * True only when is_upload_network is exactly 1.
     */
    public boolean isUploadNetwork(){
        return is_upload_network == 1;
    }

    public VideoConfig() {
    }


    /**
     * The Parcel constructor below reads these six ints back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(bitrate);
        dest.writeInt(framerate);
        dest.writeInt(is_upload_network);
        dest.writeInt(type);
    }

    protected VideoConfig(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        bitrate = in.readInt();
        framerate = in.readInt();
        is_upload_network = in.readInt();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoConfig> CREATOR = new Creator<VideoConfig>() {
        @Override
        public VideoConfig createFromParcel(Parcel in) {
            return new VideoConfig(in);
        }

        @Override
        public VideoConfig[] newArray(int size) {
            return new VideoConfig[size];
        }
    };
}
