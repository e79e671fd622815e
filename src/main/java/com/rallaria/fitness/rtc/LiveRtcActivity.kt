/*
 * Base screen for a live class that feeds RTC engine events and RTM channel events into a
 * MultiLiveView. onCreate picks a coach or student handler from the runtime subclass and loads the
 * Live from the intent or from saved state, and every later engine call goes through that handler.
 * RTC callbacks are posted to the UI thread, where they fill and free video slots: the local slot
 * on join, the first free slot when a remote user joins, and the slot with the matching uid when
 * that user goes offline. Saved state holds the live, the local user, the coach (student screens
 * only) and the slot users, and onRestoreInstanceState writes these back into the views. The RTM
 * attributes "all_mute" and "status" drive muting and leaving, and leaving the RTC channel
 * destroys the handler and finishes the screen.
 */
package com.rallaria.fitness.rtc

import android.os.Bundle

import com.rallaria.fitness.rtc.agora.EventHandler
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.AllMuteCallback
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.config.LiveUser
import com.rallaria.fitness.rtc.config.RtmEventHandle
import com.rallaria.fitness.rtc.handler.CoachLiveHandler
import com.rallaria.fitness.rtc.handler.RtcLiveHandler
import com.rallaria.fitness.rtc.handler.StudentLiveHandler
import com.rallaria.fitness.rtc.widght.CommentView
import com.rallaria.fitness.rtc.widght.MultiLiveView

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannelAttribute

abstract class LiveRtcActivity : LiveRtmActivity(), EventHandler, AllMuteCallback {

    /**
     * Set once in onCreate and used by every callback below, so it must exist before any engine
     * event can arrive.
     */
    protected lateinit var mLiveStrategy: RtcLiveHandler

    lateinit var mLive: Live
    /**
     * Not assigned in this class; the subclass must set it before onRestoreInstanceState or any
     * callback runs, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var mLiveView: MultiLiveView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handler gets this activity as both event sinks, so its events come back to the
        // overrides here; any subclass other than the two listed throws and creation stops.
        mLiveStrategy = when (this) {
            is LiveCoachActivity -> {
                CoachLiveHandler(applicationContext, this as RtmEventHandle, this as EventHandler)
            }
            is LiveStudentActivity -> {
                StudentLiveHandler(applicationContext, this as RtmEventHandle, this as EventHandler)
            }
            else -> throw RuntimeException("暂不支持该角色用户")
        }
        // A fresh start reads the "live" extra, while recreation reads the copy stored by
        // onSaveInstanceState, which the !! requires to be present.
        mLive = if (savedInstanceState == null) {
            intent.getParcelableExtra("live")
        } else {
            savedInstanceState.getParcelable<Live>("live")!!
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            val local = savedInstanceState.getParcelable<LiveUser>("localUser")
            val userList = savedInstanceState.getParcelableArrayList<LiveUser>("userList")

            // The !! throws if "localUser" is missing or its uid is null; state written by
            // onSaveInstanceState always contains a localUser.
            mLiveView.mLocalVideo.uid = local!!.uid!!
            mLiveView.mLocalVideo.name = local.name
            mLiveView.mLocalVideo.free = local.free
            mLiveView.mLocalVideo.setCameraState(local.muteVideo)
            mLiveView.mLocalVideo.setVoiceState(local.muteVoice)
            // A uid of 0 or below marks an empty slot; video is prepared only for a slot that has
            // no surface yet, so an existing surface is not prepared twice.
            if (mLiveView.mLocalVideo.uid > 0) {
                if (mLiveView.mLocalVideo.surfaceView == null) {
                    mLiveView.mLocalVideo.surfaceView = mLiveStrategy.prepareRtcVideo(mLiveView.mLocalVideo.uid, true)
                    mLiveView.mLocalVideo.addSurfaceView()
                }
            }

            // Only student screens restore a coach slot, matching the branch that saves it.
            if (this is LiveStudentActivity) {
                val coach = savedInstanceState.getParcelable<LiveUser>("coachUser")
                mLiveView.mCoachVideo.uid = coach!!.uid!!
                mLiveView.mCoachVideo.name = coach.name
                mLiveView.mCoachVideo.free = coach.free
                mLiveView.mCoachVideo.setCameraState(coach.muteVideo)
                mLiveView.mCoachVideo.setVoiceState(coach.muteVoice)
                if (mLiveView.mCoachVideo.uid > 0) {
                    if (mLiveView.mCoachVideo.surfaceView == null) {
                        mLiveView.mCoachVideo.surfaceView = mLiveStrategy.prepareRtcVideo(mLiveView.mCoachVideo.uid, false)
                        mLiveView.mCoachVideo.addSurfaceView()
                    }
                }
            }

            // Saved users are matched to slots by position: with 4 slots and 2 saved users, slots
            // 0 and 1 are filled and slots 2 and 3 are left as they are.
            for (childView in mLiveView.mVideoViewList) {
                val childIndex = mLiveView.mVideoViewList.indexOf(childView)
                if (userList.size > childIndex) {
                    val user = userList[childIndex]
                    childView.uid = user.uid!!
                    childView.name = user.name
                    childView.free = user.free
                    childView.setCameraState(user.muteVideo)
                    childView.setVoiceState(user.muteVoice)
                    if (childView.uid > 0) {
                        if (childView.surfaceView == null) {
                            childView.surfaceView = mLiveStrategy.prepareRtcVideo(childView.uid, false)
                            childView.addSurfaceView()
                        }
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("live", mLive)
        val localUser = LiveUser(
            mLiveView.mLocalVideo.uid,
            mLiveView.mLocalVideo.name,
            mLiveView.mLocalVideo.free,
            mLiveView.mLocalVideo.muteVideo,
            mLiveView.mLocalVideo.muteVoice
        )
        outState.putParcelable("localUser", localUser)

        if (this is LiveStudentActivity) {
            val coachUser = LiveUser(
                mLiveView.mCoachVideo.uid,
                mLiveView.mCoachVideo.name,
                mLiveView.mCoachVideo.free,
                mLiveView.mCoachVideo.muteVideo,
                mLiveView.mCoachVideo.muteVoice
            )
            outState.putParcelable("coachUser", coachUser)
        }
        // Restore pairs these entries with mVideoViewList by index, so their order must follow the
        // slot order.
        outState.putParcelableArrayList("userList", mLiveView.getVideoViewListUsers())
    }

    private fun getAllMuteState() {
        // Only the "all_mute" attribute is read: "1" sets muteAll, any other value clears it, and
        // onMute runs for each match. On failure mLive.muteAll keeps its old value.
        mLiveStrategy.getAllMuteState(object : ResultCallback<List<RtmChannelAttribute>> {
            override fun onSuccess(attributes: List<RtmChannelAttribute>?) {
                attributes?.forEach {
                    if ("all_mute" == it.key) {
                        mLive.muteAll = ("1" == it.value)
                        onMute()
                    }
                }
            }
            override fun onFailure(errorInfo: ErrorInfo?) {}
        })
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        // The view changes are posted to the main thread because they touch UI.
        runOnUiThread {
            mLiveStrategy.enableDualStreamMode()
            mLiveStrategy.addPublishStreamUrl()
            mLiveView.mLocalVideo.free = false
            mLiveView.mLocalVideo.uid = uid
            // The display name is the uid as text, so uid 1234 shows "1234".
            mLiveView.mLocalVideo.name = "$uid"
            mLiveView.mLocalVideo.surfaceView = mLiveStrategy.prepareRtcVideo(uid, true)
            mLiveView.mLocalVideo.addSurfaceView()
        }
    }

    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        runOnUiThread {
            // The local video is removed before destroy() and finish(), because the handler is not
            // used after that.
            mLiveStrategy.removeRtcVideo(mLiveView.mLocalVideo.uid, true)
            mLiveView.mLocalVideo.free = true
            mLiveView.mLocalVideo.surfaceView = null
            mLiveView.mLocalVideo.removeSurfaceView()
            mLiveStrategy.destroy()
            finish()
        }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        runOnUiThread {
            // The first free slot takes the new user; if no slot is free, the user gets no view.
            for (childView in mLiveView.mVideoViewList) {
                if (childView.free) {
                    childView.free = false
                    childView.uid = uid
                    childView.surfaceView = mLiveStrategy.prepareRtcVideo(uid, false)
                    childView.addSurfaceView()
                    break
                }
            }
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        runOnUiThread {
            // The slot is reset to free with uid 0, so a later onUserJoined can reuse it.
            for (childView in mLiveView.mVideoViewList) {
                if (childView.uid == uid) {
                    mLiveStrategy.removeRtcVideo(uid, false)
                    childView.free = true
                    childView.uid = 0
                    childView.surfaceView = null
                    childView.removeSurfaceView()
                    break
                }
            }
        }
    }

    /**
     * Only state 4 together with error code 3 publishes the stream URL again; every other
     * combination is ignored. This runs on the calling thread, not the UI thread.
     */
    override fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int) {
        when (state) {
            4 -> {
                when (errCode) {
                    3 -> {
                        mLiveStrategy.addPublishStreamUrl()
                    }
                }
            }
        }
    }

    /**
     * This is the overload with a Void? argument, which first runs the LiveRtmActivity version. It
     * then reads the current all-mute attribute so that a user who joins late gets it, and posts a
     * join message under the account nick.
     */
    override fun onJoinChannelSuccess(responseInfo: Void?) {
        super.onJoinChannelSuccess(responseInfo)
        runOnUiThread {
            getAllMuteState()
            commentView.addData(CommentView.Comment(Account.mInstance.nick.toString(), "加入了房间", CommentView.MESSAGE_TYPE_JOIN_CHANNEL))
        }
    }

    /**
     * "all_mute" is handled the same way as in getAllMuteState. "status" acts only on the value
     * "4": it stores 4 in the course status and leaves the RTC channel, which leads to
     * onLeaveChannel and finish. If liveDetail or course is null, the store is skipped but the
     * leave still happens.
     */
    override fun onAttributesUpdated(attributes: MutableList<RtmChannelAttribute>?) {
        super.onAttributesUpdated(attributes)
        runOnUiThread {
            attributes?.forEach {
                when (it.key) {
                    "all_mute" -> {
                        mLive.muteAll = ("1" == it.value)
                        onMute()
                    }
                    "status" -> {
                        if (it.value == 4.toString()) {
                            mLive.liveDetail?.course?.status = it.value.toInt()
                            mLiveStrategy.leaveChannel()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity so the handler stops calling back into a destroyed screen.
        mLiveStrategy.removeHandle(this as EventHandler)
        // A turned screen is created again and joins anew, so the RTM channel is released here.
        mLiveStrategy.leaveRtmChannel()
    }
}
