/*
 * Base activity for a live room that keeps the screen on, slides a chat panel in and out
 * horizontally, and turns horizontal swipes into calls to the subclass's showControlView and
 * hideControlView. Two lazily created animators share one flag, isCls, which records which way the
 * panel last started moving. Touch handling stores the press point on ACTION_DOWN and compares it
 * with the release point on ACTION_UP. RTM channel callbacks post join and leave notices into
 * commentView on the UI thread, and the other callbacks do nothing.
 */
package com.rallaria.fitness.rtc

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.rallaria.fitness.rtc.api.LiveRoomViewModel
import com.rallaria.fitness.rtc.config.RtmEventHandle
import com.rallaria.fitness.rtc.widght.CommentView
import com.rallaria.fitness.utils.getScreenWidth
import io.agora.rtm.ErrorInfo
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmMessage
import kotlin.math.absoluteValue

abstract class LiveRtmActivity : FragmentActivity(), RtmEventHandle {
    //直播间ViewModel
    lateinit var mLiveRoomViewModel: LiveRoomViewModel

    //聊天区域是否已关闭
    var isCls: Boolean = false
    /**
     * Both animators are built once per activity by initAnim and stay bound to the view passed on
     * that first call.
     */
    private var inAnimator: ObjectAnimator? = null
    private var outAnimator: ObjectAnimator? = null

    //聊天区域
    lateinit var commentView: CommentView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mLiveRoomViewModel = ViewModelProviders.of(this).get(LiveRoomViewModel::class.java)
        mLiveRoomViewModel.userEnterOrExitLiveData.observe(this, Observer {

        })
    }

    fun initAnim(view: View) {
        if (inAnimator == null) {
            // Starts one screen width to the right and ends at 0, so the view slides in from the
            // right edge; outAnimator runs the reverse over the same 500 ms.
            inAnimator = ObjectAnimator.ofFloat(view, "translationX", getScreenWidth(this).toFloat(), 0f)
                .setDuration(500)
        }
        if (outAnimator == null) {
            outAnimator =
                ObjectAnimator.ofFloat(view, "translationX", 0f, getScreenWidth(this).toFloat()).setDuration(
                    500
                )
        }
    }

    /**
     * 聊天区域关闭动画
     */
    fun startOutAnimator(view: View) {
        initAnim(view)
        // Returning while either animator runs keeps an open and a close from overlapping; isCls
        // only changes when an animation actually starts.
        if (outAnimator!!.isRunning) {
            return
        }
        if (inAnimator!!.isRunning) {
            return
        }
        isCls = true
        outAnimator!!.start()
    }

    /**
     * 聊天区域打开动画
     */
    fun startInAnimator(view: View) {
        initAnim(view)
        if (outAnimator!!.isRunning) {
            return
        }
        if (inAnimator!!.isRunning) {
            return
        }
        isCls = false
        inAnimator!!.start()
    }

    /***
     * 显示控制区域
     */
    abstract fun showControlView()

    /**
     * 关闭控制区域
     */
    abstract fun hideControlView()

    /**
     * The press and release coordinates are shared by dispatchTouchEvent and onTouchEvent, so
     * either handler can overwrite what the other stored.
     */
    var x1 = 0f
    var x2 = 0f
    var y1 = 0f
    var y2 = 0f

    /**
     * 横向滑动超过阈值时：向左滑显示控制区域，向右滑关闭控制区域
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            x1 = event.x
            y1 = event.y
        } else if (event.action == MotionEvent.ACTION_UP) {
            x2 = event.x
            y2 = event.y
            val moveX = x2 - x1
            val moveY = y2 - y1
            // A gesture that moved more vertically than horizontally, such as dx 40 and dy 120, is
            // passed on unchanged.
            if ((moveX).absoluteValue < (moveY).absoluteValue) {
                //说明是纵向滑动
                return super.dispatchTouchEvent(event)
            }
            // Example: a press at x=600 and a release at x=400 gives -200, which is below -150, so
            // the controls are shown and the ACTION_UP is consumed before any child view sees it.
            if (x2 - x1 < -150) {
                showControlView()
                return true
            }
            if (x2 - x1 > 150) {
                hideControlView()
                return true
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            x1 = event.x
            y1 = event.y
        } else if (event.action == MotionEvent.ACTION_UP) {
            x2 = event.x
            y2 = event.y
            val moveX = x2 - x1
            val moveY = y2 - y1
            if ((moveX).absoluteValue < (moveY).absoluteValue) {
                //说明是纵向滑动
                return super.onTouchEvent(event)
            }
            // This is reached only when no child consumed the event, and it uses a smaller
            // threshold of 50 px.
            if (x2 - x1 < -50) {
                showControlView()
                return true
            }
            if (x2 - x1 > 50) {
                hideControlView()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Every back key event, both down and up, is consumed, so the back key never leaves this
        // activity.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * 用户加入房间
     */
    override fun onMemberJoined(member: RtmChannelMember?) {
        runOnUiThread {
            // commentView is lateinit and must be assigned by the subclass before any member
            // joins, or this throws.
            commentView.addData(CommentView.Comment(member!!.userId.toString(), "加入了房间", CommentView.MESSAGE_TYPE_JOIN_CHANNEL))
        }
    }

    /**
     * 用户离开房间
     */
    override fun onMemberLeft(member: RtmChannelMember?) {
        runOnUiThread {
            commentView.addData(CommentView.Comment(member!!.userId.toString(), "离开了房间", 1))
        }
    }

    /**
     * The remaining channel callbacks are empty here, so subclasses override only the ones they
     * need.
     */
    override fun onAttributesUpdated(p0: MutableList<RtmChannelAttribute>?) {}

    override fun onJoinChannelFailure(errorInfo: ErrorInfo?) {}

    override fun onJoinChannelSuccess(responseInfo: Void?) {}

    override fun onMemberCountUpdated(p0: Int) {}

    override fun onMessageReceived(p0: RtmMessage?, p1: RtmChannelMember?) {}

    override fun onSendChannelMessageFailure(errorInfo: ErrorInfo?) {}

    override fun onSendChannelMessageSuccess(responseInfo: Void?) {}
}
