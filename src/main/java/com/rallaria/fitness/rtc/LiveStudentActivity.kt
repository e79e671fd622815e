/*
 * Runs the student's side of a live class: it picks a video grid sized to the participant count
 * and screen orientation, then joins the live session through mLiveStrategy. RTC callbacks
 * inherited from LiveRtcActivity are overridden so the coach's stream goes to a dedicated tile,
 * while other participants go to the superclass's handling. Tapping a tile or the switch button
 * moves the surfaces into VideoMagnifyView and mutes remote video; that view's visibility listener
 * undoes this. The StudentControllerView timer starts once the channel is joined and stops in
 * onDestroy.
 */
package com.rallaria.fitness.rtc

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.rallaria.fitness.MainActivity
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.VideoMagnifyView
import com.rallaria.fitness.rtc.widght.student.LandStudentLiveView14
import com.rallaria.fitness.rtc.widght.student.LandStudentLiveView2
import com.rallaria.fitness.rtc.widght.student.LandStudentLiveView6
import com.rallaria.fitness.rtc.widght.student.LandStudentLiveView9
import com.rallaria.fitness.rtc.widght.student.PortraitStudentLiveView14
import com.rallaria.fitness.rtc.widght.student.PortraitStudentLiveView2
import com.rallaria.fitness.rtc.widght.student.PortraitStudentLiveView8
import com.rallaria.fitness.rtc.widght.student.StudentControllerView

import io.agora.rtm.RtmChannelAttribute

/**
 * Relies on mLive, mLiveStrategy, mLiveView, commentView, isCls and mLiveRoomViewModel, which are
 * all declared in LiveRtcActivity.
 */
class LiveStudentActivity : LiveRtcActivity() {

    companion object {
        /**
         * Starts the screen with the Live passed under the "live" extra key, so Live must be a
         * type that Intent.putExtra accepts.
         */
        fun showStudentLiveActivity(context: Context, live: Live) {
            val intent = Intent(context, LiveStudentActivity::class.java)
            intent.putExtra("live", live)
            context.startActivity(intent)
        }
    }

    /**
     * Order matters here: getLiveView must assign mLiveView before setCurrentUid, addView and
     * initView use it, and joinLive comes last so the RTC callbacks find the views and listeners
     * already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_student_live)

        getLiveView()
        findViewById<VideoMagnifyView>(R.id.video_magnify_view).setRTCHandler(mLiveStrategy)
        val rlAll = findViewById<RelativeLayout>(R.id.container_view_all)
        rlAll.visibility = View.VISIBLE

        val studentControllerView = findViewById<StudentControllerView>(R.id.studentControllerView)
        studentControllerView.visibility = View.VISIBLE

        // commentView is looked up inside the controller view, not the activity root.
        commentView = studentControllerView.findViewById(R.id.commentView)

        mLiveView.setCurrentUid(Account.mInstance.uid)
        findViewById<RelativeLayout>(R.id.container_view_all).addView(mLiveView)
        initView()
        findViewById<StudentControllerView>(R.id.studentControllerView).initData(
            mLiveStrategy,
            mLive
        )
        mLiveStrategy.joinLive(mLive)
    }

    /**
     * Does nothing when liveDetail is null, and throws if userList is null.
     */
    private fun getLiveView() {
        mLive.liveDetail?.run {
            // The +1 counts the current student in the grid, so a userList of 6 gives a size of 7.
            val size = this.userList!!.size + 1
            // Portrait sizes 1–4 use the 2-slot view, 5–8 the 8-slot view and 9–14 the 14-slot
            // view, so a size of 7 picks PortraitStudentLiveView8.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                when {
                    size < 5 -> mLiveView = PortraitStudentLiveView2(this@LiveStudentActivity, size)
                    size < 9 -> mLiveView = PortraitStudentLiveView8(this@LiveStudentActivity, size)
                    size < 15 -> mLiveView = PortraitStudentLiveView14(this@LiveStudentActivity, size)
                }
            } else {
                // Landscape sizes 1–2, 3–6, 7–9 and 10–14 map to the 2, 6, 9 and 14 layouts, so a
                // size of 7 picks LandStudentLiveView9.
                when {
                    size < 3 -> mLiveView = LandStudentLiveView2(this@LiveStudentActivity, size)
                    size < 7 -> mLiveView = LandStudentLiveView6(this@LiveStudentActivity, size)
                    size < 10 -> mLiveView = LandStudentLiveView9(this@LiveStudentActivity, size)
                    size < 15 -> mLiveView = LandStudentLiveView14(this@LiveStudentActivity, size)
                }
            }
        }
    }

    /**
     * A new listener instance is attached to the switch button, the local tile, the coach tile and
     * every grid tile, and they all share the same click logic.
     */
    private fun initView() {
        findViewById<TextView>(R.id.btn_switch_view).setOnClickListener(
            OnWindowSwitchOnClickListener()
        )
        mLiveView.mLocalVideo.setOnClickListener(OnWindowSwitchOnClickListener())
        mLiveView.mCoachVideo.setOnClickListener(OnWindowSwitchOnClickListener())
        for (liveVideoView in mLiveView.mVideoViewList) {
            liveVideoView.setOnClickListener(OnWindowSwitchOnClickListener())
        }
        findViewById<VideoMagnifyView>(R.id.video_magnify_view).setOnVisibilityListener(object :
            VideoMagnifyView.OnVisibilityListener {
            // Reverses the magnify step: it re-enables remote video and puts the surfaces back
            // into their grid tiles.
            override fun onVisibility() {
                mLiveStrategy.muteAllRemoteVideoStreams(false)
                mLiveView.mLocalVideo.addSurfaceView()
                mLiveView.mCoachVideo.addSurfaceView()
                for (v in mLiveView.mVideoViewList) {
                    // Only tiles that already hold a surface are restored; empty slots stay
                    // untouched.
                    if (v.surfaceView != null) {
                        v.addSurfaceView()
                        mLiveStrategy.setRemoteVideoStreamType(
                            v.uid,
                            1
                        )
                        mLiveStrategy.muteRemoteAudioStream(v.uid, false)
                    }
                }
            }
        })
    }

    /**
     * The controller slides in only when isCls is true and slides out only when it is false.
     */
    override fun showControlView() {
        if (isCls) {
            val vControl = findViewById<StudentControllerView>(R.id.studentControllerView)
            startInAnimator(vControl)
        }
    }

    override fun hideControlView() {
        if (!isCls) {
            val vControl = findViewById<StudentControllerView>(R.id.studentControllerView)
            startOutAnimator(vControl)
        }
    }

    /**
     * The coach is recognised by comparing uid with the coach's uid in liveDetail; a missing
     * detail or coach throws here.
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {
        runOnUiThread {
            if (uid == mLive.liveDetail!!.coach!!.uid) {
                // Marks the coach tile as taken, which the click handler checks before it will
                // magnify the tile.
                mLiveView.mCoachVideo.free = false
                mLiveView.mCoachVideo.uid = uid
                mLiveView.mCoachVideo.surfaceView =
                    mLiveStrategy.prepareRtcVideo(uid, false)
                mLiveView.mCoachVideo.addSurfaceView()
            } else {
                super@LiveStudentActivity.onUserJoined(uid, elapsed)
            }
        }

    }

    /**
     * For the coach, the surface is released through the strategy and the tile is marked free
     * again.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        runOnUiThread {
            if (uid == mLive.liveDetail!!.coach!!.uid) {
                mLiveStrategy.removeRtcVideo(uid, false)
                mLiveView.mCoachVideo.free = true
                mLiveView.mCoachVideo.removeSurfaceView()
            } else {
                super@LiveStudentActivity.onUserOffline(uid, reason)
            }
        }
    }

    override fun onUserMuteVideo(uid: Int, muted: Boolean) {
        runOnUiThread {
            // The coach tile is matched first, then the local tile; otherwise every grid tile with
            // this uid is updated.
            when (uid) {
                mLiveView.mCoachVideo.uid -> mLiveView.mCoachVideo.setCameraState(muted)
                mLiveView.mLocalVideo.uid -> mLiveView.mLocalVideo.setCameraState(muted)
                else -> {
                    for (videoView in mLiveView.mVideoViewList) {
                        if (videoView.uid == uid) {
                            videoView.setCameraState(muted)
                        }
                    }
                }
            }
        }
    }

    /**
     * Under mute-all, the microphone is forced off; otherwise it returns to whatever
     * mLive.openVoice says.
     */
    override fun onMute() {
        runOnUiThread {
            if (mLive.muteAll) {
                mLiveStrategy.enableLocalAudio(false)
                findViewById<StudentControllerView>(R.id.studentControllerView).allMute(true)
            } else {
                mLiveStrategy.enableLocalAudio(mLive.openVoice)
                findViewById<StudentControllerView>(R.id.studentControllerView).allMute(false)
            }
        }
    }

    /**
     * The timer start and the entry report are posted to the UI thread, and the superclass handler
     * is then called right away.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        runOnUiThread {
            findViewById<StudentControllerView>(R.id.studentControllerView).startTimer()
            // courseId is force-unwrapped, so a missing course throws inside the posted block. The
            // first argument here is 0, whereas onAttributesUpdated passes 1.
            mLiveRoomViewModel.userEnterOrExit(
                0, 1,
                mLive.liveDetail?.course?.courseId!!
            )
        }
        super.onJoinChannelSuccess(channel, uid, elapsed)
    }

    /**
     * A TextView source means the switch button, which targets the coach tile; any other source is
     * cast to LiveVideoView.
     */
    inner class OnWindowSwitchOnClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val view: LiveVideoView
            if (v is TextView) {
                view = mLiveView.mCoachVideo
                val videoMagnify = findViewById<VideoMagnifyView>(R.id.video_magnify_view)
                // With the magnified view already showing, the button acts as a close: it hides
                // the view, resets the label and stops there.
                if (videoMagnify.visibility == View.VISIBLE) {
                    findViewById<VideoMagnifyView>(R.id.video_magnify_view).close()
                    val textView = findViewById<TextView>(R.id.btn_switch_view)
                    textView.text = "看教练"
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
            } else {
                view = v as LiveVideoView
            }
            // A uid of 0 or a free tile has no stream to show, so the click only gets tracked.
            if (view.uid != 0 && !view.free) {
                val textView = findViewById<TextView>(R.id.btn_switch_view)
                textView.text = "看全员"
                // When the student taps their own tile, only the local stream is shown, with all
                // remote video muted and no separate local param.
                if (view.uid == Account.mInstance.uid) {
                    mLiveStrategy.muteAllRemoteVideoStreams(true)
                    mLiveView.mLocalVideo.removeSurfaceView()
                    val param = VideoMagnifyView.VideoParam(
                        Account.mInstance.uid,
                        mLiveView.mLocalVideo.name,
                        mLiveView.mLocalVideo.muteVideo,
                        mLiveView.mLocalVideo.muteVoice,
                        mLiveView.mLocalVideo.surfaceView
                    )
                    val videoParams = ArrayList<VideoMagnifyView.VideoParam>()
                    videoParams.add(param)
                    val videoMagnifyView =
                        findViewById<VideoMagnifyView>(R.id.video_magnify_view)
                    videoMagnifyView.setData(videoParams, null)
                } else {
                    // Builds the list with the coach first, then each grid tile in order, moving
                    // the tapped tile to index 0. For example, grid uids A, B, C with B tapped
                    // gives [B, coach, A, C].
                    val videoParams = ArrayList<VideoMagnifyView.VideoParam>()
                    videoParams.add(
                        VideoMagnifyView.VideoParam(
                            mLiveView.mCoachVideo.uid,
                            mLiveView.mCoachVideo.name,
                            mLiveView.mCoachVideo.muteVideo,
                            mLiveView.mCoachVideo.muteVoice,
                            mLiveView.mCoachVideo.surfaceView
                        )
                    )
                    // Every grid surface is detached so VideoMagnifyView can host it. When the
                    // coach was the target, no grid uid matches and the coach stays first.
                    for (videoView in mLiveView.mVideoViewList) {
                        videoView.removeSurfaceView()
                        if (videoView.uid == view.uid) {
                            videoParams.add(
                                0,
                                VideoMagnifyView.VideoParam(
                                    videoView.uid,
                                    videoView.name,
                                    videoView.muteVideo,
                                    videoView.muteVoice,
                                    videoView.surfaceView
                                )
                            )
                        } else {
                            videoParams.add(
                                VideoMagnifyView.VideoParam(
                                    videoView.uid,
                                    videoView.name,
                                    videoView.muteVideo,
                                    videoView.muteVoice,
                                    videoView.surfaceView
                                )
                            )
                        }
                    }
                    // The local surface is passed separately as the second argument rather than as
                    // part of the list.
                    mLiveView.mLocalVideo.removeSurfaceView()
                    mLiveView.mCoachVideo.removeSurfaceView()
                    val param = VideoMagnifyView.VideoParam(
                        Account.mInstance.uid,
                        mLiveView.mLocalVideo.name,
                        mLiveView.mLocalVideo.muteVideo,
                        mLiveView.mLocalVideo.muteVoice,
                        mLiveView.mLocalVideo.surfaceView
                    )
                    val videoMagnifyView =
                        findViewById<VideoMagnifyView>(R.id.video_magnify_view)
                    videoMagnifyView.setData(videoParams, param)
                }
                val closeView = findViewById<VideoMagnifyView>(R.id.video_magnify_view)
                closeView.visibility = View.VISIBLE
            }
            // Called on every path that doesn't return early, so each handled click is tracked.
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    /**
     * The timer is stopped after super.onDestroy, and the layout is still reachable through
     * findViewById at that point.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<StudentControllerView>(R.id.studentControllerView).stopTimer()
    }

    /**
     * A "status" attribute equal to "4" sets MainActivity.JUMP_URL to this course's rating link,
     * leaves the RTC channel and reports the exit for the course.
     */
    override fun onAttributesUpdated(attributes: MutableList<RtmChannelAttribute>?) {
        super.onAttributesUpdated(attributes)
        attributes?.forEach {
            // Each matching attribute in the list posts its own block, so duplicates would repeat
            // the leave and the exit report.
            if ("status" == it.key && it.value == "4") {
                runOnUiThread {
                    MainActivity.JUMP_URL =
                        "fitapp://www.fitapp.example/courseRate?courseId=${mLive.liveDetail!!.course!!.courseId}"

                    mLiveStrategy.leaveChannel()

                    mLiveRoomViewModel.userEnterOrExit(
                        1, 1,
                        mLive.liveDetail?.course?.courseId!!
                    )
                }
            }
        }
    }

    /**
     * The count is logged on the callback thread, and the controller label is updated on the UI
     * thread.
     */
    override fun onMemberCountUpdated(memberCount: Int) {
        super.onMemberCountUpdated(memberCount)
        Log.e("onMemberCountUpdated", memberCount.toString())
        runOnUiThread {
            findViewById<StudentControllerView>(R.id.studentControllerView).updateMemberCount(
                memberCount
            )
        }
    }
}
