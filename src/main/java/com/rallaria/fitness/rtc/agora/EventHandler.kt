/*
 * Callback contract for engine events: users joining or going offline, joining and leaving a
 * channel, remote video mute changes and RTMP streaming state, each with the engine's raw
 * arguments.
 */
package com.rallaria.fitness.rtc.agora

import io.agora.rtc.IRtcEngineEventHandler

interface EventHandler {
    fun onUserJoined(uid: Int, elapsed: Int)

    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int)

    fun onUserOffline(uid: Int, reason: Int)

    fun onUserMuteVideo(uid: Int, muted: Boolean)

    fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int)

    fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?)
}
