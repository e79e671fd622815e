/*
 * Shows the screen before a live class starts, with a preview chosen by mLive.identity. STUDENT
 * and COACH each get a handler, a preview view in the controller container and the handler's
 * preview in the video container. Any other identity goes straight to toLive without a preview.
 * startLive either asks LiveRoomViewModel to start the room or moves on directly. The view model's
 * answer on startLiveData then calls toLive or finish. toLive drops the preview video, opens the
 * screen that matches the identity, and finishes this one.
 */
package com.rallaria.fitness.rtc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.api.LiveRoomViewModel
import com.rallaria.fitness.rtc.config.COACH
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.config.RtmEventHandle
import com.rallaria.fitness.rtc.config.STUDENT
import com.rallaria.fitness.rtc.handler.CoachLiveHandler
import com.rallaria.fitness.rtc.handler.RtcLiveHandler
import com.rallaria.fitness.rtc.handler.StudentLiveHandler
import com.rallaria.fitness.rtc.widght.coach.CoashLiveBeforeView
import com.rallaria.fitness.rtc.widght.student.StudentLiveBeforeView

import io.agora.rtm.ErrorInfo
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmMessage

/**
 * 上课之前 界面
 */
class LiveBeforeActivity : FragmentActivity(),RtmEventHandle {


    /**
     * Comes from the "live" intent extra on first start, or from the same key in saved state.
     */
    lateinit var mLive : Live

    /**
     * Set only for STUDENT or COACH, which is why toLive checks isInitialized before using it.
     */
    lateinit var mLiveStrategy : RtcLiveHandler

    lateinit var mLiveRoomViewModel : LiveRoomViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_before)
        mLiveRoomViewModel =
                ViewModelProviders.of(this).get(LiveRoomViewModel::class.java)
        // A null value is ignored. True opens the live screen, and false closes this one.
        mLiveRoomViewModel.startLiveData.observe(this, Observer { t ->
            if(t != null){
                if(t){
                    toLive()
                }else{
                    finish()
                }
            }
        })

        // The `!!` throws if a null error is posted.
        mLiveRoomViewModel.errorLiveData.observe(this, Observer {
            t ->
            Toast.makeText(this,t!!.message,Toast.LENGTH_SHORT).show()
        })


        if (savedInstanceState == null) {
            mLive = intent.getParcelableExtra("live")
        } else {
            mLive = savedInstanceState.getParcelable("live") ?: throw NullPointerException()
        }

        // The identity decides both the handler type and the preview view that is built for it.
        if (mLive.identity == STUDENT){
            //加入房间
            mLiveStrategy = StudentLiveHandler(this,this,null)
            val liveBeforeView = StudentLiveBeforeView(this)
            findViewById<FrameLayout>(R.id.controller_container).addView(liveBeforeView)
            liveBeforeView.initData(mLiveStrategy,mLive)
        }else if (mLive.identity == COACH){
            mLiveStrategy = CoachLiveHandler(this,this,null)
            val liveBeforeView = CoashLiveBeforeView(this)
            findViewById<FrameLayout>(R.id.controller_container).addView(liveBeforeView)
            // The coach view gets an empty string and 0L in place of the Live.
            liveBeforeView.initData(mLiveStrategy,"",0L)
        }else{
            // Any other identity has no preview here and goes straight to its screen.
            toLive()
            // Returning here skips the preview below, because no handler exists for this case.
            return
        }

        val videoContainer = findViewById<FrameLayout>(R.id.video_container)
        // The preview view returned by the handler is added to the video container.
        videoContainer.addView(mLiveStrategy.startPreview())

    }



    fun startLive(){
        // Once this activity is finishing, for example after toLive, further calls do nothing.
        if(isFinishing){
            return
        }
        // A course with status 2 is started through the view model first, and its answer arrives
        // on startLiveData. Any other status moves on at once.
        if (mLive?.liveDetail?.course?.status == 2){
            mLiveRoomViewModel.startLiveRoom(mLive?.liveDetail?.course?.courseId ?: throw NullPointerException())
        }else{
            toLive()
        }
    }

    fun toLive(){
        // The preview, where there is one, is dropped before the next activity takes over the video.
        if (::mLiveStrategy.isInitialized) mLiveStrategy.removeRtcVideo(0,true)
        // Identity picks the target screen. Any value other than COACH or STUDENT opens the audience
        // screen.
        when(mLive.identity){
            COACH->{
                LiveCoachActivity.showCoachLiveActivity(this,mLive)
            }
            STUDENT->{
                LiveStudentActivity.showStudentLiveActivity(this,mLive)
            }
            else->{
                LiveAudienceActivity.showAudienceLiveActivity(this,mLive)
            }
        }
        // Finishing removes the preview screen, so going back does not return to it.
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The Live is saved under the same "live" key as the intent extra, so onCreate reads it
        // the same way in both cases.
        outState.putParcelable("live", mLive)
    }

    /**
     * Channel events are not acted on while this screen is showing.
     */
    override fun onMessageReceived(message: RtmMessage?, peerId: RtmChannelMember?) {
    }

    override fun onAttributesUpdated(attributes: MutableList<RtmChannelAttribute>?) {
    }

    override fun onMemberCountUpdated(count: Int) {
    }

    override fun onSendChannelMessageSuccess(responseInfo: Void?) {
    }

    override fun onSendChannelMessageFailure(errorInfo: ErrorInfo?) {
    }

    override fun onMemberJoined(member: RtmChannelMember?) {
    }

    override fun onMemberLeft(member: RtmChannelMember?) {
    }

    override fun onJoinChannelSuccess(responseInfo: Void?) {
    }

    override fun onJoinChannelFailure(errorInfo: ErrorInfo?) {
    }

    companion object {

        /**
         * The Live is passed under the "live" extra that onCreate reads on first start.
         */
        fun showLiveBeforeActivity(context: Context, live: Live) {
            val intent = Intent(context, LiveBeforeActivity::class.java)
            intent.putExtra("live", live)

            context.startActivity(intent)
        }
    }
}
