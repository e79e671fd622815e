/*
 * Builds the student-side control overlay of a live session and binds each control to a shared
 * live state object, the RTC handler and the hosting activity. initData must run once before any
 * control is used. It fills in the coach and course details, sets each icon from the current flags
 * on mActivityLive.mLive, and installs click listeners. Each listener flips a flag, calls the
 * matching mLiveStrategy method where one applies, and updates its icon, so the flags, the engine
 * and the icons stay in step. Leaving, by reporting or by exiting, goes through one sequence:
 * leave the channel, then notify the view model with the course id.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.ixvevik.image.ImageViewEx
import com.rallaria.fitness.MainActivity
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.LiveStudentActivity
import com.rallaria.fitness.rtc.api.UserApi
import com.rallaria.fitness.rtc.config.BACK_FACING
import com.rallaria.fitness.rtc.config.FRONT_FACING
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.handler.RtcLiveHandler
import com.rallaria.fitness.rtc.widght.CommentView
import com.rallaria.fitness.rtc.widght.LiveControllerView
import com.rallaria.fitness.rtc.widght.VideoMagnifyView
import com.rallaria.fitness.utils.await
import com.rallaria.fitness.utils.network.createRetrofit
import kotlinx.coroutines.launch

/**
 * Student variant of LiveControllerView; its layout, the coach follow control and the media
 * toggles are all bound in initData rather than in the constructor.
 */
class StudentControllerView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LiveControllerView(context, attrs, defStyleAttr) {
    /**
     * Always the hosting activity. It holds the shared mLive flags, the live view with the local
     * video and the view model used for network calls and exit notices.
     */
    var mActivityLive: LiveStudentActivity
    /**
     * Assigned only in initData; a listener that touches it before then throws an
     * uninitialized-property exception.
     */
    private lateinit var mLiveStrategy: RtcLiveHandler

    /**
     * The cast means this view works only inside a LiveStudentActivity. Any other context, or a
     * null one, makes construction fail.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_student_controller, this)
        tvNumber = findViewById(R.id.tv_viewer_number)
        mActivityLive = context as LiveStudentActivity
    }

    /**
     * Reads the coach from mLive with non-null assertions, so it throws if liveDetail or coach is
     * missing. It sets both the label and the background, so calling it again after a change fully
     * redraws the button.
     */
    internal fun updateFollowStatus() {
        val coach = mLive.liveDetail!!.coach!!
        if (coach.followed) {
            findViewById<TextView>(R.id.btn_follow).text = "已关注"
            findViewById<TextView>(R.id.btn_follow).setBackgroundResource(R.drawable.bg_live_followed)
        } else {
            findViewById<TextView>(R.id.btn_follow).text = "关注"
            findViewById<TextView>(R.id.btn_follow).setBackgroundResource(R.drawable.bg_live_follow)
        }
    }

    /**
     * Must be called once, after construction and before user input. It stores the live and the
     * handler, then syncs every control's icon to the current flags before attaching its listener.
     */
    fun initData(liveStrategy: RtcLiveHandler, live: Live) {
        setLive(live)
        mLiveStrategy = liveStrategy
        // This coach object is captured by the follow listener, which reads and writes its
        // followed flag directly.
        val coach = live.liveDetail!!.coach!!
        findViewById<TextView>(R.id.tv_coach_name).text = coach.nick
        findViewById<TextView>(R.id.tv_course_title).text = live.liveDetail!!.course!!.courseName
        // An empty or null face URL skips Glide, leaving the avatar as the layout provides it.
        if (!TextUtils.isEmpty(coach.faceUrl)) {
            Glide.with(findViewById<ImageViewEx>(R.id.tv_avatar))
                .load(live.liveDetail!!.coach!!.faceUrl)
                .into(findViewById<ImageViewEx>(R.id.tv_avatar))
        }
        updateFollowStatus()
        // Toggle following the coach on the server, then refresh the button
        findViewById<TextView>(R.id.btn_follow).setOnClickListener {
            // The followed flag changes only after the request succeeds. On failure it stays as it
            // was and the exception message is shown. The request is cancelled when the screen
            // finishes.
            mActivityLive.mLiveRoomViewModel.viewModelScope.launch {
                try {
                    if (coach.followed) {
                        createRetrofit(UserApi::class.java).userFollowCancel(coach.uid, coach.coachId).await()
                        coach.followed = false
                    } else {
                        createRetrofit(UserApi::class.java).userFollowAdd(coach.uid, coach.coachId).await()
                        coach.followed = true
                    }
                    updateFollowStatus()
                } catch (e: Exception) {
                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // On confirmation it stores a report target in the static MainActivity.JUMP_URL, then runs
        // the same leave sequence as the exit button. The non-null assertion on courseId throws if
        // the course has none.
        findViewById<LinearLayout>(R.id.btn_report).setOnClickListener {
            AlertDialog.Builder(context)
                    .setPositiveButton(android.R.string.ok)
                    { dialog, which ->
                        MainActivity.JUMP_URL =
                            "fitapp://www.fitapp.example/report?channelName=${live.liveDetail!!.course!!.courseId}&coachId=${live.liveDetail!!.coach!!.coachId}"
                        // The channel is left before the exit is reported to the view model; the
                        // exit dialog below keeps the same order.
                        mLiveStrategy.leaveChannel()
                        mActivityLive.mLiveRoomViewModel.userEnterOrExit(1, 1, mLive.liveDetail?.course?.courseId!!)
                    }
                    .setNegativeButton(android.R.string.cancel, { dialog, which ->
                        dialog.dismiss()
                    })
                    .setTitle("您确定要举报当前直播么？")
                    .show()
        }
        // Only FRONT_FACING gets the prepose icon; any other value shows the other icon.
        if (mActivityLive.mLive.cameraDirection == FRONT_FACING) {
            findViewById<ImageView>(R.id.iv_camera_switch).setImageResource(R.mipmap.ic_live_camera_prepose)
        } else {
            findViewById<ImageView>(R.id.iv_camera_switch).setImageResource(R.mipmap.ic_live_camera_queen)
        }
        // The voice, orientation, video and barrage blocks below all read the shared flags, so a
        // second initData call redraws the controls from the current state.
        if (mActivityLive.mLive.openVoice) {
            findViewById<ImageView>(R.id.btn_voice_switch).setImageResource(R.mipmap.ic_live_voice_open)
        } else {
            findViewById<ImageView>(R.id.btn_voice_switch).setImageResource(R.mipmap.ic_live_voice_close)
        }
        // Only SCREEN_ORIENTATION_PORTRAIT gets the vertical icon; every other orientation value
        // shows the horizontal one.
        if (mActivityLive.mLive.mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            findViewById<ImageView>(R.id.iv_screen_direction).setImageResource(R.mipmap.ico_live_screen_vertical)
        } else {
            findViewById<ImageView>(R.id.iv_screen_direction).setImageResource(R.mipmap.ico_live_screen_horizontal)
        }
        // The cover over the local video is shown while the camera is off
        if (mActivityLive.mLive.openVideo){
            mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_camera).setImageResource(R.mipmap.ico_live_video_open)
        } else {
            findViewById<ImageView>(R.id.iv_camera).setImageResource(R.mipmap.ico_live_video_close)
            mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility = View.VISIBLE
        }

        // The barrage setting only changes the visibility of the comment view; no RTC call is made
        // for it.
        if (mActivityLive.mLive.openBarrage) {
            findViewById<CommentView>(R.id.commentView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_barrage_switch).setImageResource(R.mipmap.ic_barrage_open)
        } else {
            findViewById<CommentView>(R.id.commentView).visibility = View.GONE
            findViewById<ImageView>(R.id.btn_barrage_switch).setImageResource(R.mipmap.ic_barrage_close)
        }
        // Flips openBarrage and redraws from the new value, so two taps return to the starting
        // state.
        findViewById<ImageView>(R.id.btn_barrage_switch).setOnClickListener {
            if (mActivityLive.mLive.openBarrage) {
                mActivityLive.mLive.openBarrage = false
                findViewById<CommentView>(R.id.commentView).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_barrage_switch).setImageResource(R.mipmap.ic_barrage_close)
            } else {
                mActivityLive.mLive.openBarrage = true
                findViewById<CommentView>(R.id.commentView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_barrage_switch).setImageResource(R.mipmap.ic_barrage_open)
            }
        }
        findViewById<ImageView>(R.id.view_close).setOnClickListener {
            // A magnified video is closed first; otherwise ask before leaving the live
            if (mActivityLive.findViewById<VideoMagnifyView>(R.id.video_magnify_view).visibility == View.VISIBLE) {
                mActivityLive.findViewById<VideoMagnifyView>(R.id.video_magnify_view).close()
                findViewById<TextView>(R.id.btn_switch_view).text = "看教练"
                return@setOnClickListener
            }

            // Cancelling only dismisses the dialog; the channel and the view model are touched
            // only on the positive button.
            AlertDialog.Builder(context)
                    .setPositiveButton("退出")
                    { dialog, which ->
                        mLiveStrategy.leaveChannel()
                        mActivityLive.mLiveRoomViewModel.userEnterOrExit(1, 1, mLive.liveDetail?.course?.courseId!!)
                    }
                    .setNegativeButton("我再想想", { dialog, which -> dialog.dismiss() })
                    .setTitle("您确定要退出当前直播么？")
                    .show()
        }
        // Besides the flag and the icon, this also toggles local audio capture through
        // mLiveStrategy. Turning voice on clears the button background; turning it off does not
        // restore one.
        findViewById<ImageView>(R.id.btn_voice_switch).setOnClickListener {
            if (mActivityLive.mLive.openVoice) {
                mActivityLive.mLive.openVoice = false
                mLiveStrategy.enableLocalAudio(false)
                findViewById<ImageView>(R.id.btn_voice_switch).setImageResource(R.mipmap.ic_live_voice_close)
            } else {
                mActivityLive.mLive.openVoice = true
                mLiveStrategy.enableLocalAudio(true)
                findViewById<ImageView>(R.id.btn_voice_switch).background = null
                findViewById<ImageView>(R.id.btn_voice_switch).setImageResource(R.mipmap.ic_live_voice_open)
            }
        }
        // Toggles the extra panel; tapping the panel itself also hides it, see the layout_more
        // listener at the end.
        findViewById<ImageView>(R.id.view_more).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.layout_more).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.layout_more).visibility = GONE
            } else {
                findViewById<RelativeLayout>(R.id.layout_more).visibility = View.VISIBLE
            }
        }
        // switchCamera is called before the flag changes, and the call is made whatever the
        // current direction value is.
        findViewById<LinearLayout>(R.id.btn_camera_switch).setOnClickListener {
            mLiveStrategy.switchCamera()
            // Flips between FRONT_FACING and BACK_FACING. Any other value is treated as BACK_FACING
            // and becomes FRONT_FACING.
            if (mActivityLive.mLive.cameraDirection == FRONT_FACING) {
                mActivityLive.mLive.cameraDirection = BACK_FACING
                findViewById<ImageView>(R.id.iv_camera_switch).setImageResource(R.mipmap.ic_live_camera_queen)
            } else {
                // Only the switch to the front camera sets this background; switching back leaves
                // it in place.
                findViewById<ImageView>(R.id.iv_camera_switch).setBackgroundResource(R.drawable.bg_live_student_control)
                findViewById<ImageView>(R.id.iv_camera_switch).setImageResource(R.mipmap.ic_live_camera_prepose)
                mActivityLive.mLive.cameraDirection = FRONT_FACING
            }
        }
        // The current state is read from the cover's visibility, not from openVideo. initData sets
        // both together, so they agree unless something else changes one of them. Example: cover
        // visible means video is off, so a tap sets openVideo true, hides the cover and unmutes
        // the local stream.
        findViewById<LinearLayout>(R.id.btn_camera).setOnClickListener {
            if (mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility == View.VISIBLE) {
                mActivityLive.mLive.openVideo = true
                mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility = View.GONE
                mLiveStrategy.muteLocalVideoStream(false)
                findViewById<ImageView>(R.id.iv_camera).setImageResource(R.mipmap.ico_live_video_open)
                findViewById<ImageView>(R.id.iv_camera).setBackgroundResource(R.drawable.bg_live_student_control)
            } else {
                mActivityLive.mLive.openVideo = false
                mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility = View.VISIBLE
                mLiveStrategy.muteLocalVideoStream(true)
                findViewById<ImageView>(R.id.iv_camera).setImageResource(R.mipmap.ico_live_video_close)
            }

        }
        // Any non-portrait value counts as landscape and becomes portrait; portrait becomes
        // SCREEN_ORIENTATION_LANDSCAPE.
        findViewById<ImageView>(R.id.iv_screen_direction).setOnClickListener {
            if (mActivityLive.mLive.mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                findViewById<ImageView>(R.id.iv_screen_direction).setImageResource(R.mipmap.ico_live_screen_horizontal)
                mActivityLive.mLive.mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                findViewById<ImageView>(R.id.iv_screen_direction).setImageResource(R.mipmap.ico_live_screen_vertical)
                mActivityLive.mLive.mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // Set after the flag is updated, so the activity is asked to rotate to the new value.
            mActivityLive.requestedOrientation = mActivityLive.mLive.mCurrentOrientation
        }

        // Lets a tap anywhere on the open panel close it.
        findViewById<RelativeLayout>(R.id.layout_more).setOnClickListener {
            findViewById<RelativeLayout>(R.id.layout_more).visibility = View.GONE
        }
    }

    /**
     * Only enables or disables the voice button. openVoice and the local audio state stay as they
     * are, so a student who was speaking keeps their audio setting while the button is locked.
     */
    fun allMute(mute: Boolean) {
        findViewById<ImageView>(R.id.btn_voice_switch).isEnabled = !mute
    }
}
