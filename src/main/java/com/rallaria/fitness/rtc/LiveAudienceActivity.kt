/*
 * Shows a live class to an audience member: it joins the class's message channel and plays the
 * video stream in the same screen. The Live comes from the launching intent or, after recreation,
 * from saved state together with the current orientation. RtmLiveHandle is given this activity for
 * both arguments, so join results and channel attributes come back through the overrides here.
 * VideoPlayer reports to this activity as its listener, and playback is started from onPrepared.
 * The channel is left in three ways: by the close button, by a "status" attribute of "4", or in
 * onDestroy.
 */
package com.rallaria.fitness.rtc

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.handler.RtmLiveHandle
import com.rallaria.fitness.rtc.widght.CommentView
import com.rallaria.fitness.rtc.widght.video.VideoListener
import com.rallaria.fitness.rtc.widght.video.VideoPlayer

import io.agora.rtm.RtmChannelAttribute

import tv.danmaku.ijk.media.player.IMediaPlayer

open class LiveAudienceActivity : LiveRtmActivity(), VideoListener {

    /**
     * Set in onCreate before any other member runs. Every later use reads it without a check, so a
     * read before it is set throws.
     */
    lateinit var mLive: Live

    /**
     * Created in onCreate and used for joining and for each way of leaving the channel.
     */
    protected lateinit var mLiveStrategy: RtmLiveHandle

    /**
     * Tracks the orientation last requested by the toggle, because the activity keeps its own
     * record of it. It is saved and restored so that the icon chosen below matches the screen
     * after recreation.
     */
    private var mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_audience_live)

        commentView = findViewById(R.id.comment_view)

        // On first start the Live comes from the intent. After recreation it comes from this
        // activity's own bundle, and a missing entry throws instead of leaving mLive unset.
        if (savedInstanceState == null) {
            mLive = intent.getParcelableExtra("live")
        } else {
            mLive = savedInstanceState.getParcelable("mLive") ?: throw NullPointerException()
            mCurrentOrientation = savedInstanceState.getInt("mCurrentOrientation")
        }

        //加入房间
        mLiveStrategy = RtmLiveHandle(this, this)
        // The join result arrives later in onJoinChannelSuccess.
        mLiveStrategy.joinLive(mLive)

        // The listener is attached before load so that onPrepared reaches this activity and can
        // call start.
        findViewById<com.rallaria.fitness.rtc.widght.video.VideoPlayer>(R.id.video_player).setVideoListener(this)
        findViewById<com.rallaria.fitness.rtc.widght.video.VideoPlayer>(R.id.video_player).setPath(mLive.pullUrl)

        // A failed load is caught, so the screen and the comments stay usable. The user sees a
        // short toast and the trace is printed.
        try {
            findViewById<com.rallaria.fitness.rtc.widght.video.VideoPlayer>(R.id.video_player).load()
        } catch (e: Exception) {
            Toast.makeText(this,"播放失败",Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }

        // After a landscape recreation the restored value selects the horizontal icon here.
        if (mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            findViewById<ImageView>(R.id.iv_screen_direction)
                    .setImageResource(R.mipmap.ico_live_screen_vertical)
        } else {
            findViewById<ImageView>(R.id.iv_screen_direction)
                    .setImageResource(R.mipmap.ico_live_screen_horizontal)
        }


        findViewById<ImageView>(R.id.view_close).setOnClickListener {
            // The exit is reported with the course id before the channel is left. A Live without a
            // course id throws at this point, before leaveChannel and finish run.
            mLiveRoomViewModel.userEnterOrExit(1,1,mLive.liveDetail?.course?.courseId ?: throw NullPointerException())
            mLiveStrategy.leaveChannel()
            finish()
        }

        findViewById<ImageView>(R.id.iv_screen_direction).setOnClickListener {
            // Each tap flips requestedOrientation, mCurrentOrientation and the icon together, so
            // the saved value and the icon stay in step.
            if (mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                findViewById<ImageView>(R.id.iv_screen_direction)
                        .setImageResource(R.mipmap.ico_live_screen_horizontal)
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<ImageView>(R.id.iv_screen_direction)
                        .setImageResource(R.mipmap.ico_live_screen_vertical)
            }
        }

        // The coach or course may be null, and then the text is set to null.
        findViewById<TextView>(R.id.tv_name).text = mLive.liveDetail?.coach?.nick
        findViewById<TextView>(R.id.tv_title).text = mLive.liveDetail?.course?.courseName
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("mLive", mLive)
        outState.putInt("mCurrentOrientation", mCurrentOrientation)
    }

    override fun onPrepared(mp: IMediaPlayer) {
        findViewById<com.rallaria.fitness.rtc.widght.video.VideoPlayer>(R.id.video_player).start()
    }

    /**
     * The remaining player callbacks do nothing. onError and onInfo return false.
     */
    override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
    }

    override fun onCompletion(mp: IMediaPlayer?) {
    }

    override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    override fun onSeekComplete(mp: IMediaPlayer?) {
    }

    override fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
    }

    /**
     * The controller animates in only while isCls is true, and hideControlView animates it out
     * only while isCls is false.
     */
    override fun showControlView() {
        if (isCls) {
            val rl = findViewById<RelativeLayout>(R.id.view_audience_controller)
            startInAnimator(rl)
        }
    }

    override fun hideControlView() {
        if (!isCls) {
            val rl = findViewById<RelativeLayout>(R.id.view_audience_controller)
            startOutAnimator(rl)
        }
    }

    /**
     * The work is posted with runOnUiThread, so mLive is changed and the channel is left on the
     * main thread. For example, key "status" with value "4" sets the course status to 4, leaves
     * the channel and reports the exit. Any other key or value is ignored, and toInt only ever
     * sees "4".
     */
    override fun onAttributesUpdated(attributes: MutableList<RtmChannelAttribute>?) {
        super.onAttributesUpdated(attributes)

        runOnUiThread {
            attributes?.forEach {
                if (it.key == "status" && it.value == "4") {
                    mLive.liveDetail?.course?.status = it.value.toInt()
                    mLiveStrategy.leaveChannel()
                    mLiveRoomViewModel.userEnterOrExit(1,1,mLive.liveDetail?.course?.courseId ?: throw NullPointerException())
                }
            }
        }
    }

    /**
     * A join entry with the account's nick is posted to the comment list on the main thread.
     */
    override fun onJoinChannelSuccess(responseInfo: Void?) {
        super.onJoinChannelSuccess(responseInfo)

        runOnUiThread {
            commentView.addData(CommentView.Comment(Account.mInstance.nick, "加入了房间", CommentView.MESSAGE_TYPE_JOIN_CHANNEL))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A turned screen is created again and joins anew, so the RTM channel is released here.
        mLiveStrategy.leaveRtmChannel()
    }

    companion object {

        /**
         * The Live is put under the "live" extra that onCreate reads on first start.
         */
        fun showAudienceLiveActivity(context: Context, live: Live) {
            val intent = Intent(context, LiveAudienceActivity::class.java)
            intent.putExtra("live", live)

            context.startActivity(intent)
        }
    }
}
