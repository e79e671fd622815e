/*
 * Drives the student's screen before a live class starts. It shows the coach's name, course title
 * and avatar, a follow button, camera, microphone and video switches, and a start button. The
 * hosting activity is taken from the context, and its mLive object holds the camera direction and
 * the voice and video flags, which both initData and the click handlers read and change. initData
 * must run before any click, because it sets the lateinit fields, draws the first icons and
 * installs the listeners. Each switch pairs a call on the RtcLiveHandler with a flag change and an
 * icon change, and the start button hands control to the activity once a countdown finishes.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixvevik.image.ImageViewEx
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.LiveBeforeActivity
import com.rallaria.fitness.rtc.api.UserApi
import com.rallaria.fitness.rtc.config.BACK_FACING
import com.rallaria.fitness.rtc.config.FRONT_FACING
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.handler.RtcLiveHandler
import com.rallaria.fitness.rtc.widght.CountDownView
import com.rallaria.fitness.utils.await
import com.rallaria.fitness.utils.network.createRetrofit

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class StudentLiveBeforeView : RelativeLayout {
    /**
     * Set only in initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mLive: Live
    /**
     * Also set only in initData; the camera, audio and video listeners call into it.
     */
    private lateinit var mLiveStrategy: RtcLiveHandler
    lateinit var mActivity: LiveBeforeActivity

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_live_before_student, this)
        // The cast throws ClassCastException for any context that is not a LiveBeforeActivity,
        // such as a wrapping context, so this view can only be inflated directly inside that
        // activity.
        mActivity = context as LiveBeforeActivity
    }


    /**
     * Picks the label and background from the coach's followed flag. It runs once during setup and
     * again after each follow request succeeds, and it throws if liveDetail or coach is null.
     */
    internal fun updateFollowStatus() {
        if (mLive.liveDetail!!.coach!!.followed) {
            findViewById<TextView>(R.id.btn_follow).text = "已关注"
            findViewById<TextView>(R.id.btn_follow).setBackgroundResource(R.drawable.bg_live_followed)
        } else {
            findViewById<TextView>(R.id.btn_follow).text = "关注"
            findViewById<TextView>(R.id.btn_follow).setBackgroundResource(R.drawable.bg_live_follow)
        }
    }

    fun initData(liveStrategy: RtcLiveHandler, live: Live) {
        mLive = live
        mLiveStrategy = liveStrategy

        // The icons come from the activity's mLive, not from the live argument, so they match the
        // state the activity has stored.
        if (mActivity.mLive.cameraDirection == FRONT_FACING) {
            findViewById<ImageView>(R.id.iv_camera_switch_bf).setImageResource(R.mipmap.ic_live_camera_prepose)
        } else {
            findViewById<ImageView>(R.id.iv_camera_switch_bf).setImageResource(R.mipmap.ic_live_camera_queen)
        }

        if (mActivity.mLive.openVoice) {
            findViewById<ImageView>(R.id.iv_voice_switch_bf).setImageResource(R.mipmap.ic_live_voice_open)
        } else {
            findViewById<ImageView>(R.id.iv_voice_switch_bf).setImageResource(R.mipmap.ic_live_voice_close)
        }


        findViewById<TextView>(R.id.tv_name).text = live.liveDetail!!.coach!!.nick
        findViewById<TextView>(R.id.tv_title).text = live.liveDetail!!.course!!.courseName
        // A null or empty avatar URL skips the load, leaving the avatar view as the layout defines
        // it.
        if (!TextUtils.isEmpty(live.liveDetail!!.coach!!.faceUrl)) {
            Glide.with(findViewById<ImageViewEx>(R.id.tv_avatar))
                .load(live.liveDetail!!.coach!!.faceUrl)
                .into(findViewById<ImageViewEx>(R.id.tv_avatar))
        }
        updateFollowStatus()
        findViewById<TextView>(R.id.btn_follow).setOnClickListener {
            // The coroutine runs on the main dispatcher, so updateFollowStatus can touch views
            // after the await returns. It is cancelled when the screen finishes.
            mActivity.mLiveRoomViewModel.viewModelScope.launch {
                try {
                    // The current flag picks the request: true sends a cancel and false sends an
                    // add. The flag is flipped only after await returns, so a failed call leaves
                    // both the flag and the button unchanged.
                    if (live.liveDetail!!.coach!!.followed) {
                        val call = createRetrofit(UserApi::class.java).userFollowCancel(
                            live.liveDetail!!.coach!!.uid,
                            live.liveDetail!!.coach!!.coachId
                        )
                        call.await()
                        live.liveDetail!!.coach!!.followed = false
                    } else {
                        val call = createRetrofit(UserApi::class.java).userFollowAdd(
                            live.liveDetail!!.coach!!.uid,
                            live.liveDetail!!.coach!!.coachId
                        )
                        call.await()
                        live.liveDetail!!.coach!!.followed = true
                    }
                    updateFollowStatus()
                } catch (e: Exception) {
                    // Any exception from the request shows its message in a short toast, and no
                    // state is changed.
                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                }
            }
            // Tracking runs at once, before the request completes, because launch returns without
            // waiting.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        setListener()
    }

    private fun setListener() {
        //关闭直播
        findViewById<ImageView>(R.id.view_close_bf).setOnClickListener {
            // Closing finishes the whole pre-live activity, not just this view.
            mActivity.finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // The click is only reported; no other action is bound to it.
        findViewById<ImageView>(R.id.btn_tv_bf).setOnClickListener {
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        //切换摄像头
        findViewById<LinearLayout>(R.id.btn_camera_switch_bf).setOnClickListener {
            // The camera is switched first, then the stored direction and icon. FRONT_FACING
            // becomes BACK_FACING, and any other value becomes FRONT_FACING.
            mLiveStrategy.switchCamera()
            if (mActivity.mLive.cameraDirection == FRONT_FACING) {
                mActivity.mLive.cameraDirection = BACK_FACING
                findViewById<ImageView>(R.id.iv_camera_switch_bf).setImageResource(R.mipmap.ic_live_camera_queen)
            } else {
                findViewById<ImageView>(R.id.iv_camera_switch_bf).setImageResource(R.mipmap.ic_live_camera_prepose)
                mActivity.mLive.cameraDirection = FRONT_FACING
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        //开启/关闭麦克风
        findViewById<LinearLayout>(R.id.btn_voice_switch_bf).setOnClickListener {
            // Here the flag is flipped before the audio call, and enableLocalAudio receives the
            // new value: true turns audio on and false turns it off.
            if (mActivity.mLive.openVoice) {
                mActivity.mLive.openVoice = false
                mLiveStrategy.enableLocalAudio(false)
                findViewById<ImageView>(R.id.iv_voice_switch_bf).setImageResource(R.mipmap.ic_live_voice_close)
            } else {
                mActivity.mLive.openVoice = true
                mLiveStrategy.enableLocalAudio(true)
                findViewById<ImageView>(R.id.iv_voice_switch_bf).setImageResource(R.mipmap.ic_live_voice_open)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        //开启/关闭摄像头
        findViewById<LinearLayout>(R.id.btn_video_switch_bf).setOnClickListener {
            // When openVideo is false the camera is covered. Turning video on hides the cover and
            // unmutes the local stream, while turning it off shows the cover and mutes the stream.
            if (!mActivity.mLive.openVideo) {
                findViewById<LinearLayout>(R.id.cover_camera_bf).visibility = View.GONE
                mActivity.mLive.openVideo = true
                mLiveStrategy.muteLocalVideoStream(false)
                findViewById<ImageView>(R.id.iv_video_switch_bf).setImageResource(R.mipmap.ico_live_video_open)
            } else {
                mActivity.mLive.openVideo = false
                findViewById<LinearLayout>(R.id.cover_camera_bf).visibility = View.VISIBLE
                mLiveStrategy.muteLocalVideoStream(true)
                findViewById<ImageView>(R.id.iv_video_switch_bf).setImageResource(R.mipmap.ico_live_video_close)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        //开始直播
        findViewById<TextView>(R.id.btn_start_live).setOnClickListener {
            //点击开始并开始倒计时
            findViewById<CountDownView>(R.id.count_down_view)!!.startCountDownAnimation()

            // The finish listener is attached after the animation starts, and on finish the
            // activity's startLive runs. Each tap calls both the animation and the listener setup
            // again.
            findViewById<CountDownView>(R.id.count_down_view)!!.setListener(object :
                CountDownView.CountDownListener {
                override fun finishCount() {
                    mActivity.startLive()
                }

            })
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
