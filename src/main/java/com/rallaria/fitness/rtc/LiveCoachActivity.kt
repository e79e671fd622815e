/*
 * Runs the coach's side of a live class: it builds a portrait video grid sized to the participant
 * count, wires the coach controller and the magnify overlay, then joins the live through
 * mLiveStrategy. mLive, mLiveStrategy, mLiveView and mLiveRoomViewModel come from LiveRtcActivity
 * and are shared by every handler here. Ending a class runs endLive, then the view model, then the
 * endLiveData observer, then stopLive and leaveChannel. Tapping a tile moves video surfaces into
 * VideoMagnifyView, and its visibility callback moves them back.
 */
package com.rallaria.fitness.rtc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.handler.CoachLiveHandler
import com.rallaria.fitness.rtc.widght.CommentView
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.VideoMagnifyView
import com.rallaria.fitness.rtc.widght.coach.PortraitCoachLiveView14
import com.rallaria.fitness.rtc.widght.coach.PortraitCoachLiveView9
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import kotlinx.android.synthetic.main.activity_coach_live.*

class LiveCoachActivity : LiveRtcActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_live)
        // The coach leaves the channel whether stopLive succeeds or fails; a failure also logs the
        // error as JSON and shows a toast.
        mLiveRoomViewModel.endLiveData.observe(this, Observer {
            (mLiveStrategy as CoachLiveHandler).stopLive(object : ResultCallback<Void> {
                override fun onSuccess(result: Void?) {
                    mLiveStrategy.leaveChannel()
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    Log.e("endLiveData-onFailure", Gson().toJson(errorInfo))
                    Toast.makeText(this@LiveCoachActivity, "结束失败：${errorInfo!!.errorDescription}", Toast.LENGTH_SHORT).show()
                    mLiveStrategy.leaveChannel()
                }
            })
        })
        mLiveRoomViewModel.errorLiveData.observe(this, Observer {
            Toast.makeText(this@LiveCoachActivity, it.message, Toast.LENGTH_SHORT).show()
        })
        // This must run before the lines below that touch mLiveView, because they all use the view
        // it creates.
        getLiveView()
        video_magnify_view.setRTCHandler(mLiveStrategy)
        container_view_all.visibility = View.VISIBLE
        coach_controller_view.visibility = View.VISIBLE
        commentView = coach_controller_view.findViewById<CommentView>(R.id.commentView)!!
        mLiveView.setCurrentUid(Account.mInstance.uid)
        container_view_all.addView(mLiveView)
        coach_controller_view.initData(mLiveStrategy, mLive)
        setWindowListener()
        // Joining comes last, so the grid and click listeners already exist when callbacks such as
        // onUserMuteVideo reach mLiveView.
        mLiveStrategy.joinLive(mLive)

    }


    // The controller animates in only when isCls is true.
    override fun showControlView() {
        if (isCls)
            startInAnimator(coach_controller_view)
    }

    // The controller animates out only when isCls is false.
    override fun hideControlView() {
        if (!isCls)
            startOutAnimator(coach_controller_view)
    }

    private fun getLiveView() {
        mLive.liveDetail?.run {
            // the coach plus every joined user
            val userCount = userList?.size!! + 1
            // With 5 users, userCount is 6 and the 9-tile view is used; with 10 users, userCount
            // is 11 and the 14-tile view is used.
            if (userCount < 10) {
                mLiveView = PortraitCoachLiveView9(this@LiveCoachActivity, userCount)
            } else if (userCount < 15) {
                mLiveView = PortraitCoachLiveView14(this@LiveCoachActivity, userCount)
            }
        }

    }

    // The view change is posted to the UI thread, so it is safe even if this callback arrives on
    // another thread. The local tile is matched by uid first; otherwise every remote tile with
    // that uid is updated.
    override fun onUserMuteVideo(uid: Int, muted: Boolean) {
        runOnUiThread {
            if (uid == mLiveView.mLocalVideo.uid) {
                mLiveView.mLocalVideo.setCameraState(muted)

            } else {
                mLiveView.mVideoViewList.forEach {
                    if (it.uid == uid) {
                        it.setCameraState(muted)
                    }
                }

            }
        }

    }

    override fun onMute() {
        runOnUiThread {
            // Local audio follows mLive.openVoice, and the controller then updates its own
            // controls through allMute.
            mLiveStrategy.enableLocalAudio(mLive.openVoice)
            coach_controller_view.allMute()
        }

    }

    fun endLive() {
        // The result arrives through the endLiveData and errorLiveData observers registered in
        // onCreate.
        mLiveRoomViewModel.endLiveRoom(mLive.liveDetail?.course?.courseId!!)
    }

    private fun setWindowListener() {
        video_magnify_view.setOnVisibilityListener(object : VideoMagnifyView.OnVisibilityListener {
            // This reverses onClick: remote video is unmuted, the local surface is reattached, and
            // each remote tile that still has a surface gets it back, is set to stream type 1 and
            // has its audio unmuted.
            override fun onVisibility() {
                mLiveStrategy.muteAllRemoteVideoStreams(false)
                mLiveView.mLocalVideo.addSurfaceView()
                mLiveView.mVideoViewList.forEach { videoView ->
                    videoView.surfaceView?.let {
                        videoView.addSurfaceView()
                        mLiveStrategy.setRemoteVideoStreamType(videoView.uid, 1)
                        mLiveStrategy.muteRemoteAudioStream(videoView.uid, false)
                    }
                }
            }

        })
        // Local and remote tiles share one listener class, which tells them apart by uid.
        mLiveView.mLocalVideo.setOnClickListener(OnWindowSwitchOnClickListener())
        mLiveView.mVideoViewList.forEach { videoView ->
            videoView.setOnClickListener(OnWindowSwitchOnClickListener())
        }
    }


    inner class OnWindowSwitchOnClickListener : View.OnClickListener {


        override fun onClick(v: View?) {
            (v as LiveVideoView).apply {
                // A uid of 0 or a free tile means the seat is empty, so only a toast is shown.
                if (this.uid == 0 || this.free) {
                    Toast.makeText(this@LiveCoachActivity.applicationContext, "该用户还未进入直播间", Toast.LENGTH_SHORT).show()
                } else {
                    // For the coach's own tile, all remote video is muted and only the local
                    // surface is passed to the magnifier, with no main user.
                    if (this.uid == Account.mInstance.uid) {
                        mLiveStrategy.muteAllRemoteVideoStreams(true)
                        mLiveView.mLocalVideo.removeSurfaceView()

                        val videoParams: MutableList<VideoMagnifyView.VideoParam> = mutableListOf()
                        videoParams.add(VideoMagnifyView.VideoParam(Account.mInstance.uid,
                                mLiveView.mLocalVideo.name, mLiveView.mLocalVideo.muteVideo,
                                mLiveView.mLocalVideo.muteVoice, mLiveView.mLocalVideo.surfaceView))
                        video_magnify_view.setData(videoParams, null)
                        video_magnify_view.visibility = View.VISIBLE
                    } else {
                        // Every remote surface is detached. The clicked user is placed at index 0
                        // and the others stay in order: for uids [7, 8, 9] with 8 clicked, the
                        // list becomes [8, 7, 9].
                        val videoParams: MutableList<VideoMagnifyView.VideoParam> = mutableListOf()
                        mLiveView.mVideoViewList.forEach {
                            it.removeSurfaceView()
                            // the clicked user goes first
                            if (it.uid == this.uid) {
                                videoParams.add(0, VideoMagnifyView.VideoParam(it.uid, it.name, it.muteVideo, it.muteVoice, it.surfaceView))
                                return@forEach
                            }
                            videoParams.add(VideoMagnifyView.VideoParam(it.uid, it.name, it.muteVideo, it.muteVoice, it.surfaceView))
                        }
                        // The coach's surface is detached so the magnifier can host it as the main
                        // user.
                        mLiveView.mLocalVideo.removeSurfaceView()
                        val mainUserParam = VideoMagnifyView.VideoParam(Account.mInstance.uid,
                                mLiveView.mLocalVideo.name, mLiveView.mLocalVideo.muteVideo,
                                mLiveView.mLocalVideo.muteVoice, mLiveView.mLocalVideo.surfaceView)
                        video_magnify_view.setData(videoParams, mainUserParam)
                        video_magnify_view.visibility = View.VISIBLE
                    }
                }
            }

        }
    }

    companion object {
        /**
         * The Live object is passed under the extra key "live".
         */
        fun showCoachLiveActivity(context: Context, live: Live) {
            val intent = Intent(context, LiveCoachActivity::class.java)
            intent.putExtra("live", live)
            context.startActivity(intent)
        }
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        // The controller timer starts on the UI thread before the base class handles the join.
        runOnUiThread {
            coach_controller_view.startTimer()
        }
        super.onJoinChannelSuccess(channel, uid, elapsed)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is stopped so it does not outlive the activity.
        coach_controller_view.stopTimer()
    }

    // The member count is logged and forwarded to the controller on the UI thread.
    override fun onMemberCountUpdated(memberCount: Int) {
        super.onMemberCountUpdated(memberCount)
        Log.e("onMemberCountUpdated", memberCount.toString())
        runOnUiThread {
            coach_controller_view.updateMemberCount(memberCount)
        }
    }
}
