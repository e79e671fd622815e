/*
 * A control overlay for the coach's side of a live class, showing buttons that change camera,
 * microphone, video, orientation and whole-class mute, and that leave or end the class. The view
 * reads its starting state from the hosting LiveCoachActivity's mLive and writes every toggle back
 * there. It forwards each media change to the RtcLiveHandler passed into initData. Because that
 * handler is only stored in initData, initData must run before any button is tapped; allMute and
 * action1s refresh the mute icon and the status timer afterwards.
 */
package com.rallaria.fitness.rtc.widght.coach

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.rallaria.fitness.MainActivity
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.LiveCoachActivity
import com.rallaria.fitness.rtc.config.BACK_FACING
import com.rallaria.fitness.rtc.config.FRONT_FACING
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.handler.CoachLiveHandler
import com.rallaria.fitness.rtc.handler.RtcLiveHandler
import com.rallaria.fitness.rtc.widght.LiveControllerView
import com.rallaria.fitness.utils.second2TimeFit

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback

/**
 * Inflates its own layout into itself, so the buttons it looks up by id all belong to
 * view_coach_controller.
 */
class CoachControllerView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LiveControllerView(context, attrs, defStyleAttr) {

    /**
     * Set only in initData; any click handler that runs before initData throws an
     * uninitialized-property error.
     */
    private lateinit var mLiveStrategy: RtcLiveHandler
    /**
     * The hosting activity, whose mLive holds the state every toggle reads and flips.
     */
    private lateinit var  mActivityLive: LiveCoachActivity

    init {
        // Layout must be inflated before findViewById can find tv_viewer_number.
        LayoutInflater.from(getContext()).inflate(R.layout.view_coach_controller, this)
        tvNumber = findViewById(R.id.tv_viewer_number)
        // The constructor cast means this view can only be created with a LiveCoachActivity
        // context.
        mActivityLive = context as LiveCoachActivity
    }

    /**
     * Binds the handler, sets each icon to match the current mLive values, then attaches all click
     * listeners; calling it twice re-registers them over the old ones.
     */
    fun initData(liveStrategy: RtcLiveHandler, live: Live){
        setLive(live)
        mLiveStrategy = liveStrategy

        // Any cameraDirection other than FRONT_FACING shows the back-camera icon.
        if (mActivityLive.mLive.cameraDirection == FRONT_FACING) {
            findViewById<ImageView>(R.id.iv_camera_switch).setImageResource(R.mipmap.ic_live_camera_prepose)
        } else {
            findViewById<ImageView>(R.id.iv_camera_switch).setImageResource(R.mipmap.ic_live_camera_queen)
        }

        if (mActivityLive.mLive.openVoice){
            findViewById<ImageView>(R.id.iv_voice_switch).setImageResource(R.mipmap.ic_live_voice_open)
        }else{
            findViewById<ImageView>(R.id.iv_voice_switch).setImageResource(R.mipmap.ic_live_voice_close)
        }

        if (mActivityLive.mLive.mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            findViewById<ImageView>(R.id.iv_screen_direction).setImageResource(R.mipmap.ico_live_screen_vertical)
        }else{
            findViewById<ImageView>(R.id.iv_screen_direction).setImageResource(R.mipmap.ico_live_screen_horizontal)
        }

        // When video is off, a cover layout inside the local video view is shown over the preview,
        // and the camera icon takes the selected image.
        if (mActivityLive.mLive.openVideo){
            mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_camera).setImageResource(R.mipmap.ico_live_setup_camera_nol)
        }else{
            mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_camera).setImageResource(R.mipmap.ico_live_setup_camera_sel)
        }

        // Confirms before leaving; only the positive button calls leaveChannel, and cancel just
        // dismisses.
        findViewById<ImageView>(R.id.view_close).setOnClickListener {
            AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    mLiveStrategy.leaveChannel()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .setTitle("是否要退出当前课程？")
                .setMessage("点击结束才能结束上课，退出课堂仍可以再次进入")
                .show()
        }

        // Ending the class asks for confirmation first and does nothing on cancel.
        findViewById<ImageView>(R.id.btn_live_stop).setOnClickListener{
            AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    var currentTimeMillis = System.currentTimeMillis()
                    // seconds since the course actually started
                    var mElapsedTime = (currentTimeMillis-mLive.liveDetail!!.course!!.realStartTime)/1000
                    // Sets the static MainActivity.JUMP_URL before endLive runs, carrying the
                    // courseId and elapsed seconds as query parameters. For example, a class that
                    // started 90000 ms ago sends elapsedTime 90.
                    MainActivity.JUMP_URL = "exampleapp://www.app.example/liveEnd?courseId="+live.liveDetail!!.course!!.courseId + "&elapsedTime=" + mElapsedTime
                    mActivityLive.endLive()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .setTitle("是否要结束当前课程？").show()
        }

        // The camera is switched first, then cameraDirection is flipped between FRONT_FACING and
        // BACK_FACING; any other value becomes FRONT_FACING.
        findViewById<ImageView>(R.id.iv_camera_switch).setOnClickListener {
            mLiveStrategy.switchCamera()
            if (mActivityLive.mLive.cameraDirection == FRONT_FACING) {
                mActivityLive.mLive.cameraDirection = BACK_FACING
                findViewById<ImageView>(R.id.iv_camera_switch).setImageResource(R.mipmap.ic_live_camera_queen)
            } else {
                findViewById<ImageView>(R.id.iv_camera_switch).setImageResource(R.mipmap.ic_live_camera_prepose)
                mActivityLive.mLive.cameraDirection = FRONT_FACING
            }
        }
        // Flips openVoice, passes the new value to enableLocalAudio, then updates the icon, so
        // state, engine and icon stay in step.
        findViewById<ImageView>(R.id.iv_voice_switch).setOnClickListener {
            if (mActivityLive.mLive.openVoice){
                mActivityLive.mLive.openVoice = false
                mLiveStrategy.enableLocalAudio(false)
                findViewById<ImageView>(R.id.iv_voice_switch).setImageResource(R.mipmap.ic_live_voice_close)
            }else{
                mActivityLive.mLive.openVoice = true
                mLiveStrategy.enableLocalAudio(true)
                findViewById<ImageView>(R.id.iv_voice_switch).setImageResource(R.mipmap.ic_live_voice_open)
            }
        }

        // muteAll is flipped before the request and its new value is what allMute sends; onMute()
        // runs only on success, and onFailure flips it back.
        findViewById<ImageView>(R.id.iv_mute).setOnClickListener {
            mActivityLive.mLive.muteAll = !mActivityLive.mLive.muteAll
            (mLiveStrategy as CoachLiveHandler).allMute(object : ResultCallback<Void>{
                override fun onSuccess(p0: Void?) {
                   mActivityLive.onMute()
                }

                override fun onFailure(p0: ErrorInfo?) {
                    mActivityLive.mLive.muteAll = !mActivityLive.mLive.muteAll
                }

            },mActivityLive.mLive.muteAll)
        }

        // Turning video on hides the cover before unmuting the local stream. Turning it off shows
        // the cover and then mutes it.
        findViewById<ImageView>(R.id.iv_camera).setOnClickListener {
            if (!mActivityLive.mLive.openVideo) {
                mActivityLive.mLive.openVideo = true
                mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_camera).setImageResource(R.mipmap.ico_live_setup_camera_nol)
                mLiveStrategy.muteLocalVideoStream(false)
            }else{
                mActivityLive.mLive.openVideo = false
                findViewById<ImageView>(R.id.iv_camera).setImageResource(R.mipmap.ico_live_setup_camera_sel)
                mActivityLive.mLiveView.mLocalVideo.findViewById<LinearLayout>(R.id.cover_camera).visibility = View.VISIBLE
                mLiveStrategy.muteLocalVideoStream(true)
            }
        }
        // Toggles the settings panel between VISIBLE and GONE; any other visibility counts as
        // hidden and opens it.
        findViewById<ImageView>(R.id.btn_setting).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.layout_setting).visibility == View.VISIBLE){
                findViewById<RelativeLayout>(R.id.layout_setting).visibility = View.GONE
            }else{
                findViewById<RelativeLayout>(R.id.layout_setting).visibility = View.VISIBLE
            }
        }
        // A tap on the panel itself closes it, unless a child view takes the click first.
        findViewById<RelativeLayout>(R.id.layout_setting).setOnClickListener {
             findViewById<RelativeLayout>(R.id.layout_setting).visibility = View.GONE
        }

        // The back button inside the settings panel only hides the panel.
        this.findViewById<LinearLayout>(R.id.btn_back).setOnClickListener {
            findViewById<RelativeLayout>(R.id.layout_setting).visibility = View.GONE
        }
        // mCurrentOrientation holds ActivityInfo's orientation constants and is passed straight to
        // setRequestedOrientation.
        findViewById<ImageView>(R.id.iv_screen_direction).setOnClickListener {
            if (mActivityLive.mLive.mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                findViewById<ImageView>(R.id.iv_screen_direction).setImageResource(R.mipmap.ico_live_screen_horizontal)
                mActivityLive.mLive.mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                mActivityLive.setRequestedOrientation(mActivityLive.mLive.mCurrentOrientation)
            }else{
                findViewById<ImageView>(R.id.iv_screen_direction).setImageResource(R.mipmap.ico_live_screen_vertical)
                mActivityLive.mLive.mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                mActivityLive.setRequestedOrientation(mActivityLive.mLive.mCurrentOrientation)
            }
        }
    }

    /**
     * Redraws the mute icon from mLive.muteAll and changes no state, so callers must set muteAll
     * first.
     */
    fun allMute(){
        if (mActivityLive.mLive.muteAll){
            findViewById<ImageView>(R.id.iv_mute).setImageResource(R.mipmap.ic_live_mute_close)
        }else{
            findViewById<ImageView>(R.id.iv_mute).setImageResource(R.mipmap.ic_live_mute_open)
        }
    }

    /**
     * Keeps the superclass behaviour and then posts the text update through mHandler, so the
     * TextView change runs on that handler's thread. The second count is formatted by
     * second2TimeFit with an empty second argument.
     */
    override fun action1s(second: Int) {
        super.action1s(second)
        mHandler.post {
            findViewById<TextView>(R.id.tv_status).text = second2TimeFit(second,"")
        }
    }
}
