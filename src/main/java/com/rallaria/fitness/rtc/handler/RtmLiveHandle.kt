/*
 * Handles the RTM signalling side of a live class. joinLive stores the Live, logs in through the
 * shared RtmAgora, and then creates and joins a channel named after the course ID. The outcome
 * goes to the RtmEventHandle, which also serves as the channel listener. A login failure is only
 * logged, so the listener hears nothing. The attribute and member-count calls go straight through
 * the RTM client by channel name rather than through mRtmChannel, so they need mLive for that name
 * but not a joined channel.
 */
package com.rallaria.fitness.rtc.handler

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.rallaria.fitness.rtc.agora.RtmAgora
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.config.RtmEventHandle

import io.agora.rtm.ChannelAttributeOptions
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMemberCount

open class RtmLiveHandle constructor(context: Context, listener: RtmEventHandle) {
    private val mContext: Context = context
    /**
     * Set by joinLive and never cleared, even by leaveChannel. Every course-ID channel name is
     * derived from it.
     */
    var mLive: Live? = null
    /**
     * Null until a login succeeds and the channel is created, and null again after
     * leaveRtmChannel.
     */
    var mRtmChannel: RtmChannel? = null
    private var mRtmEventHandle: RtmEventHandle = listener

    open fun joinLive(live: Live) {
        // Stored before the login, so the attribute calls can use this course ID even if the login
        // then fails.
        mLive = live
        RtmAgora.mInstance.login(live, object : ResultCallback<Void> {
            override fun onSuccess(void: Void?) {
                try {
                    // The listener must also implement RtmChannelListener. A failed cast, or a
                    // null channel from createChannel, throws a RuntimeException that the catch
                    // below logs and reports as a join failure.
                    mRtmChannel =
                        RtmAgora.mInstance.mRtmClient
                            .createChannel(
                                live.liveDetail?.course?.courseId.toString(),
                                mRtmEventHandle as RtmChannelListener
                            )!!
                    mRtmChannel!!.join(object : ResultCallback<Void> {
                        override fun onSuccess(p0: Void?) {
                            Log.e("joinLive", "onSuccess")
                            mRtmEventHandle.onJoinChannelSuccess(p0)
                        }

                        override fun onFailure(p0: ErrorInfo?) {
                            Log.e("joinLive-join", "onFailure" + Gson().toJson(p0))
                            mRtmEventHandle.onJoinChannelFailure(p0)
                        }
                    })
                } catch (e: RuntimeException) {
                    Log.e(
                        "LiveHandle",
                        "Fails to create channel. Maybe the channel ID is invalid, or already in use. See the API Reference for more information."
                    )
                    mRtmEventHandle.onJoinChannelFailure(null)
                }
            }

            override fun onFailure(p0: ErrorInfo?) {
                Log.e("joinLive-login", "onFailure" + Gson().toJson(p0))
            }
        })
    }

    /**
     * Sends only when mRtmChannel is set. Otherwise nothing is sent and neither listener callback
     * fires.
     */
    fun sendChannelMessage(msg: String) {
        val rtmMessage = RtmAgora.mInstance.mRtmClient.createMessage()
        rtmMessage?.text = msg
        mRtmChannel?.sendMessage(rtmMessage, object : ResultCallback<Void> {
            override fun onSuccess(p0: Void?) {
                mRtmEventHandle.onSendChannelMessageSuccess(p0)
            }

            override fun onFailure(p0: ErrorInfo?) {
                mRtmEventHandle.onSendChannelMessageFailure(p0)
            }

        })
    }

    /**
     * Wraps the single attribute in a one-element list. The notification flag controls whether
     * channel members are told about the change. channelName is used as given, so it need not be
     * the joined channel.
     */
    fun addOrUpdateChannelAttributes(
        channelName: String?,
        attribute: RtmChannelAttribute,
        enableNotificationToChannelMembers: Boolean,
        resultCallback: ResultCallback<Void>
    ) {
        val list = ArrayList<RtmChannelAttribute>()
        list.add(attribute)
        val options = ChannelAttributeOptions()
        options.enableNotificationToChannelMembers = enableNotificationToChannelMembers
        RtmAgora.mInstance.mRtmClient.addOrUpdateChannelAttributes(
            channelName,
            list,
            options,
            resultCallback
        )
    }

    /**
     * Looks up a single key on the current course channel. Before joinLive the channel name is
     * "null".
     */
    fun getChannelAttributesByKeys(
        attributeKey: String,
        resultCallback: ResultCallback<List<RtmChannelAttribute>>
    ) {
        val list = ArrayList<String>()
        list.add(attributeKey)
        RtmAgora.mInstance.mRtmClient
            .getChannelAttributesByKeys(
                mLive?.liveDetail?.course?.courseId.toString(),
                list,
                resultCallback
            )
    }

    /**
     * Asks for the count of the current course channel only, passed as a one-element list.
     */
    fun getChannelMemberCount(resultCallback: ResultCallback<List<RtmChannelMemberCount>>) {
        val list = ArrayList<String>()
        list.add(mLive?.liveDetail?.course?.courseId.toString())
        RtmAgora.mInstance.mRtmClient.getChannelMemberCount(list, resultCallback)
    }

    /**
     * 离开频道
     */
    open fun leaveChannel() {
        leaveRtmChannel()
    }

    /**
     * Leaves only the RTM channel; a handle that has already left does nothing. The leave result
     * is not reported. The channel is released, so the course can be joined again.
     */
    fun leaveRtmChannel() {
        mRtmChannel?.leave(null)
        mRtmChannel?.release()
        mRtmChannel = null
    }
}
