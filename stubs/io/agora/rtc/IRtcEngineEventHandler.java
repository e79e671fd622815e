/*
 * Stand-in for the Agora RTC SDK's engine event handler (the SDK is not served here): the engine
 * events the app listens to, each with an empty body, and the call statistics given to
 * onLeaveChannel.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
    }

    /** Statistics of a call; nothing is measured here, so it carries none. */
    public static class RtcStats {
    }
}
