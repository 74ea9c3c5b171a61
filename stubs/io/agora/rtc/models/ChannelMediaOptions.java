// Stand-in for the Agora RTC SDK (not served here): subscription options of RtcChannel.joinChannel.
package io.agora.rtc.models;

public class ChannelMediaOptions {
    public boolean autoSubscribeAudio = true;
    public boolean autoSubscribeVideo = true;
}
