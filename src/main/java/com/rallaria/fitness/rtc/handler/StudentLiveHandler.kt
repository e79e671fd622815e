/*
 * Sets up the student side of a live class: a 320x320, 24 fps fixed-portrait encoder, a low stream
 * of 160x160 at 15 fps and bitrate 65, and by default the low stream from remote users.
 * addPublishStreamUrl does nothing here, so students push to no URL.
 */
package com.rallaria.fitness.rtc.handler

import android.content.Context

import com.rallaria.fitness.rtc.agora.EventHandler
import com.rallaria.fitness.rtc.config.RtmEventHandle

import io.agora.rtc.Constants
import io.agora.rtc.video.VideoEncoderConfiguration

class StudentLiveHandler(context: Context, listener: RtmEventHandle, eventHandler: EventHandler?) :
    RtcLiveHandler(context, listener, eventHandler) {
    override fun addPublishStreamUrl() {
    }

    override fun getDefaultVideoEncoderConfiguration(): VideoEncoderConfiguration {
        return VideoEncoderConfiguration(
            VideoEncoderConfiguration.VideoDimensions(320, 320),
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
            0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        )
    }

    override fun enableDualStreamMode() {
        rtcEngine().enableDualStreamMode(true)
        // 设置远端视频低码流
        rtcEngine().setRemoteDefaultVideoStreamType(Constants.VIDEO_STREAM_LOW)
        rtcEngine().setParameters("{\"che.video.lowBitRateStreamParameter\":{\"width\":160,\"height\":160,\"frameRate\":15,\"bitRate\":65}}")
    }
}
