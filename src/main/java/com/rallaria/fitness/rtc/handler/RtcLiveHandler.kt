/*
 * Adds the RTC media layer on top of the RTM handle, all through the shared RtcAgora instance. At
 * construction it registers the optional EventHandler. joinLive then joins both RTM and RTC on the
 * course-ID channel, and leaveChannel leaves both. Subclasses supply the encoder settings,
 * dual-stream setup and publish URL. Every engine call goes through rtcEngine(), so each one
 * throws if RtcAgora has no engine.
 */
package com.rallaria.fitness.rtc.handler

import android.content.Context
import android.view.SurfaceView

import com.rallaria.fitness.rtc.agora.EventHandler
import com.rallaria.fitness.rtc.agora.RtcAgora
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.config.RtmEventHandle

import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoCanvas.RENDER_MODE_HIDDEN
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannelAttribute

abstract class RtcLiveHandler(
    context: Context,
    listener: RtmEventHandle,
    eventHandler: EventHandler?
) :
    RtmLiveHandle(context, listener) {
    private val mContext: Context = context

    init {
        // A null handler is skipped, so nothing is registered and nothing needs removing later.
        eventHandler?.let { RtcAgora.mInstance.addHandle(it) }
    }

    fun removeHandle(eventHandler: EventHandler) {
        RtcAgora.mInstance.removeHandle(eventHandler)
    }

    override fun joinLive(live: Live) {
        // The RTM login in super runs asynchronously. The RTC join below starts at once and does
        // not wait for it or depend on its result.
        super.joinLive(live)
        // The empty string is the optional info argument. The channel name is the course ID, or
        // "null" when it is missing, and the uid comes from the shared Account.
        rtcEngine().joinChannel(
            live.token?.rtcToken,
            live.liveDetail?.course?.courseId.toString(),
            "",
            Account.mInstance.uid
        )
    }

    fun muteRemoteAudioStream(uid: Int, muted: Boolean) {
        rtcEngine().muteRemoteAudioStream(uid, muted)
    }

    fun muteAllRemoteAudioStreams(muted: Boolean) {
        rtcEngine().muteAllRemoteAudioStreams(muted)
    }

    fun muteAllRemoteVideoStreams(muted: Boolean) {
        rtcEngine().muteAllRemoteVideoStreams(muted)
    }

    abstract fun enableDualStreamMode()
    abstract fun getDefaultVideoEncoderConfiguration(): VideoEncoderConfiguration

    /**
     * 离开频道
     */
    override fun leaveChannel() {
        // RTM is left first, then RTC. A handle that never joined RTM still leaves RTC.
        super.leaveChannel()
        rtcEngine().leaveChannel()
    }

    /**
     * Resets the shared engine, then sets the live-broadcasting profile and broadcaster role,
     * enables audio and video, and applies the subclass encoder settings. It then binds a new
     * SurfaceView as the local view and starts the preview. The returned view must be added to the
     * layout to show anything.
     */
    fun startPreview(): SurfaceView {
        RtcAgora.mInstance.reset()
        // 设置频道场景
        rtcEngine().setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        rtcEngine().setParameters("{che.audio.live_for_comm:true}")
        // 开启视频模
        rtcEngine().enableAudio()
        rtcEngine().enableVideo()
        // 设置为主播并开启麦克风
        rtcEngine().setClientRole(Constants.CLIENT_ROLE_BROADCASTER)

        // 调整视频参数
        rtcEngine().setVideoEncoderConfiguration(getDefaultVideoEncoderConfiguration())
        val surfaceView = RtcEngine.CreateRendererView(mContext)
        // 设置本地，显示本地预览视频
        rtcEngine().setupLocalVideo(VideoCanvas(surfaceView, RENDER_MODE_HIDDEN, 0))

        // 开启本地视频预览
        rtcEngine().startPreview()
        return surfaceView
    }

    /**
     * For local video the uid is ignored and the canvas uses 0. For remote video the new view is
     * bound to that uid.
     */
    fun prepareRtcVideo(uid: Int, local: Boolean): SurfaceView {
        // 创建 SurfaceView 对象
        val surfaceView = RtcEngine.CreateRendererView(mContext)
        if (local) {
            // 设置本地，显示本地预览视频
            rtcEngine().setupLocalVideo(VideoCanvas(surfaceView, RENDER_MODE_HIDDEN, 0))
        } else {
            // 设置远端视图
            rtcEngine().setupRemoteVideo(VideoCanvas(surfaceView, RENDER_MODE_HIDDEN, uid))
        }
        return surfaceView
    }

    /**
     * For local video the view is unbound with null. For a remote user it is unbound with a canvas
     * that has a null view but keeps the uid.
     */
    fun removeRtcVideo(uid: Int, local: Boolean) {
        if (local) {
            // 移除本地视图
            rtcEngine().setupLocalVideo(null)
        } else {
            // 移除远端视图
            rtcEngine().setupRemoteVideo(VideoCanvas(null, RENDER_MODE_HIDDEN, uid))
        }
    }

    fun muteLocalVideoStream(muted: Boolean) {
        rtcEngine().muteLocalVideoStream(muted)
    }

    fun enableLocalAudio(enabled: Boolean) {
        rtcEngine().enableLocalAudio(enabled)
    }

    fun switchCamera() {
        rtcEngine().switchCamera()
    }

    /**
     * Chooses the high or low layer for one remote user, overriding the default set in
     * enableDualStreamMode.
     */
    fun setRemoteVideoStreamType(uid: Int, streamType: Int) {
        rtcEngine().setRemoteVideoStreamType(uid, streamType)
    }

    fun getAllMuteState(resultCallback: ResultCallback<List<RtmChannelAttribute>>) {
        getChannelAttributesByKeys("all_mute", resultCallback)
    }

    abstract fun addPublishStreamUrl()
    fun destroy() {
        // Acts on the shared RtcAgora instance, not just this handler, so any other handler using
        // it is affected too.
        RtcAgora.mInstance.destroy()
    }

    fun rtcEngine(): RtcEngine {
        // Throws NullPointerException when RtcAgora holds no engine, for example after destroy.
        return RtcAgora.mInstance.rtcEngine()!!
    }
}
