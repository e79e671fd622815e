package com.rallaria.fitness.rtc.agora

import io.agora.rtc.IRtcEngineEventHandler

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The engine's one event handler: each engine event goes on to every EventHandler added and not
 * yet removed, in the order they were added. A handler removed while an event is being handed on
 * still gets that event.
 */
class AgoraEventHandle : IRtcEngineEventHandler() {

    private val mHandlers = CopyOnWriteArraySet<EventHandler>()

    fun addHandler(eventHandler: EventHandler) {
        mHandlers.add(eventHandler)
    }

    fun removeHandler(eventHandler: EventHandler) {
        mHandlers.remove(eventHandler)
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        mHandlers.forEach { it.onUserJoined(uid, elapsed) }
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        mHandlers.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        mHandlers.forEach { it.onUserOffline(uid, reason) }
    }

    override fun onUserMuteVideo(uid: Int, muted: Boolean) {
        mHandlers.forEach { it.onUserMuteVideo(uid, muted) }
    }

    override fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int) {
        mHandlers.forEach { it.onRtmpStreamingStateChanged(url, state, errCode) }
    }

    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        mHandlers.forEach { it.onLeaveChannel(stats) }
    }
}
