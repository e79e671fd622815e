/*
 * A pre-live control panel that inflates view_live_before into itself and must be hosted by a
 * LiveBeforeActivity, whose mLive object holds the camera direction and screen orientation that
 * this view both reads and changes. initData must be called first: it stores the RtcLiveHandler,
 * sets the two icons from mLive's current state and only then attaches the click listeners. Taps
 * switch the camera through the handler, flip the stored direction or orientation with its icon,
 * close the activity, or run a countdown that ends in mActivity.startLive().
 */
package com.rallaria.fitness.rtc.widght.coach

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.LiveBeforeActivity
import com.rallaria.fitness.rtc.config.BACK_FACING
import com.rallaria.fitness.rtc.config.FRONT_FACING
import com.rallaria.fitness.rtc.handler.RtcLiveHandler
import com.rallaria.fitness.rtc.widght.CountDownView
import kotlinx.android.synthetic.main.view_live_before.view.*

class CoashLiveBeforeView: RelativeLayout{
    constructor(context: Context?) : this(context,null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Every constructor delegates down to this one, so inflation and the activity cast happen
        // exactly once whichever constructor is used.
        init()
    }

    lateinit var mActivity : LiveBeforeActivity
    //直播策略
    private lateinit var mLiveStrategy: RtcLiveHandler
    private fun init(){
        LayoutInflater.from(context).inflate(R.layout.view_live_before, this)
        // The cast throws ClassCastException when the view is inflated with any context that is
        // not a LiveBeforeActivity.
        mActivity  = context as LiveBeforeActivity
    }


    fun initData(liveStrategy: RtcLiveHandler,title: String, date: Long) {
        mLiveStrategy = liveStrategy
        // Any direction value other than FRONT_FACING shows the rear-camera icon.
        if(mActivity.mLive.cameraDirection == FRONT_FACING){
            iv_camera_switch_bf.setImageResource(R.mipmap.ic_live_camera_prepose)
        }else{
            iv_camera_switch_bf.setImageResource(R.mipmap.ic_live_camera_queen)
        }
        // Any orientation value other than portrait, not only landscape, shows the horizontal
        // icon.
        if(mActivity.mLive.mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            iv_screen_direction_bf.setImageResource(R.mipmap.ico_live_screen_vertical)
        }else{
            iv_screen_direction_bf.setImageResource(R.mipmap.ico_live_screen_horizontal)
        }
        // Listeners are attached only here, so until initData runs the buttons do nothing.
        setListener()
    }


    private fun setListener() {
        view_close_bf.setOnClickListener {
            mActivity.finish()
        }
        btn_tv_bf.setOnClickListener {

        }
        // switchCamera() runs first, then the icon and cameraDirection flip; any value other than
        // FRONT_FACING counts as the other camera and becomes FRONT_FACING.
        btn_camera_switch_bf.setOnClickListener {
            mLiveStrategy.switchCamera()
            if(mActivity.mLive.cameraDirection == FRONT_FACING){
                mActivity.mLive.cameraDirection = BACK_FACING
                iv_camera_switch_bf.setImageResource(R.mipmap.ic_live_camera_queen)
            }else{
                iv_camera_switch_bf.setImageResource(R.mipmap.ic_live_camera_prepose)
                mActivity.mLive.cameraDirection = FRONT_FACING
            }
        }
        btn_screen_direction_bf.setOnClickListener {

            // The if-expression writes the new orientation into mLive and also yields it, so mLive
            // and requestedOrientation stay equal; e.g. from PORTRAIT it shows the horizontal icon
            // and requests LANDSCAPE, while any non-portrait value goes back to PORTRAIT.
            mActivity.requestedOrientation = if(mActivity.mLive.mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                iv_screen_direction_bf.setImageResource(R.mipmap.ico_live_screen_horizontal)
                mActivity.mLive.mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                mActivity.mLive.mCurrentOrientation
            } else {
                iv_screen_direction_bf.setImageResource(R.mipmap.ico_live_screen_vertical)
                mActivity.mLive.mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                mActivity.mLive.mCurrentOrientation
            }
        }

        btn_start_live.setOnClickListener {
            count_down_view.startCountDownAnimation()
            // startLive runs only when CountDownView calls finishCount on the listener passed
            // here.
            count_down_view.setListener(object : CountDownView.CountDownListener{
                override fun finishCount() {
                    mActivity.startLive()
                }
            })
        }

    }
}
