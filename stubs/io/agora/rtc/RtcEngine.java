/*
 * Stand-in for the Agora RTC SDK's engine (a cloud video service whose SDK is not served here). It
 * captures, sends and renders nothing, and no other device is ever in its channel. Joining a
 * channel answers onJoinChannelSuccess, leaving it answers onLeaveChannel, and a CDN push answers
 * its streaming state, each through the handler given to create() and at once on the calling
 * thread (the app posts its view work to the UI thread itself). Media settings are taken and have
 * no effect.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Random;

public class RtcEngine {
    /** onRtmpStreamingStateChanged state of a push that is running. */
    private static final int RTMP_STREAM_PUBLISH_STATE_RUNNING = 2;
    private static final Random UIDS = new Random();

    private final IRtcEngineEventHandler handler;
    /** The joined channel, null while not in one. */
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** The engine holds no device or connection here, so there is nothing to release. */
    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** A uid of 0 lets the service pick one: a random positive uid. */
    public void joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        handler.onJoinChannelSuccess(channelName, uid != 0 ? uid : 1 + UIDS.nextInt(Integer.MAX_VALUE - 1), 0);
    }

    /** Only an engine in a channel answers. */
    public void leaveChannel() {
        if (channel != null) {
            channel = null;
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
    }

    public void addPublishStreamUrl(String url, boolean transcodingEnabled) {
        handler.onRtmpStreamingStateChanged(url, RTMP_STREAM_PUBLISH_STATE_RUNNING, 0);
    }

    public void setChannelProfile(int profile) {
    }

    public void setClientRole(int role) {
    }

    public void setParameters(String parameters) {
    }

    public void enableAudio() {
    }

    public void enableVideo() {
    }

    public void enableLocalAudio(boolean enabled) {
    }

    public void muteLocalVideoStream(boolean muted) {
    }

    public void muteRemoteAudioStream(int uid, boolean muted) {
    }

    public void muteAllRemoteAudioStreams(boolean muted) {
    }

    public void muteAllRemoteVideoStreams(boolean muted) {
    }

    public void enableDualStreamMode(boolean enabled) {
    }

    public void setRemoteDefaultVideoStreamType(int streamType) {
    }

    public void setRemoteVideoStreamType(int uid, int streamType) {
    }

    public void setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
    }

    public void setupLocalVideo(VideoCanvas canvas) {
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
    }

    public void startPreview() {
    }

    public void switchCamera() {
    }
}
