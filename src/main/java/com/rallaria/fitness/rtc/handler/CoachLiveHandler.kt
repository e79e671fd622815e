/*
 * Sets up the coach side of a live class: a 640x640, 24 fps fixed-portrait encoder, a dual stream
 * whose low layer is 360x360 at 15 fps and bitrate 400, and publishing to the live's push URL. It
 * also writes two RTM channel attributes, "all_mute" and "status", to the channel named after the
 * course ID. Both writes read mLive, which joinLive sets. Before that, the nullable courseId chain
 * turns into the literal channel name "null".
 */
package com.rallaria.fitness.rtc.handler

import android.content.Context

import com.rallaria.fitness.rtc.agora.EventHandler
import com.rallaria.fitness.rtc.config.RtmEventHandle

import io.agora.rtc.Constants
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannelAttribute

class CoachLiveHandler(context: Context, listener: RtmEventHandle, eventHandler: EventHandler?) :
    RtcLiveHandler(context, listener, eventHandler) {
    override fun getDefaultVideoEncoderConfiguration(): VideoEncoderConfiguration {
        return VideoEncoderConfiguration(
            VideoEncoderConfiguration.VideoDimensions(640, 640),
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
            0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        )
    }

    /**
     * Sends a high and a low stream, and asks for the low one by default from every remote user.
     */
    override fun enableDualStreamMode() {
        rtcEngine().enableDualStreamMode(true)
        // 设置远端视频低码流
        rtcEngine().setRemoteDefaultVideoStreamType(Constants.VIDEO_STREAM_LOW)
        rtcEngine().setParameters("{\"che.video.lowBitRateStreamParameter\":{\"width\":360,\"height\":360,\"frameRate\":15,\"bitRate\":400}}")
    }

    override fun addPublishStreamUrl() {
        // Pushes to the course's push address, loaded into the Live; false means no transcoding.
        rtcEngine().addPublishStreamUrl(mLive?.pushUrl, false);
    }

    /**
     * A true open writes "1" and false writes "0". Members are notified, and getAllMuteState reads
     * this key back.
     */
    fun allMute(resultCallback: ResultCallback<Void>, open: Boolean) {
        val rtmChannelAttribute = RtmChannelAttribute()
        rtmChannelAttribute.key = "all_mute"
        rtmChannelAttribute.value = if (open) "1" else "0"
        addOrUpdateChannelAttributes(
            mLive?.liveDetail?.course?.courseId.toString(),
            rtmChannelAttribute, true, resultCallback
        )
    }

    /**
     * Writes the fixed value "4" under "status" for the course channel and notifies all channel
     * members.
     */
    fun stopLive(resultCallback: ResultCallback<Void>) {
        val rtmChannelAttribute = RtmChannelAttribute()
        rtmChannelAttribute.key = "status"
        rtmChannelAttribute.value = "4"
        addOrUpdateChannelAttributes(
            mLive?.liveDetail?.course?.courseId.toString(),
            rtmChannelAttribute, true, resultCallback
        )
    }
}
