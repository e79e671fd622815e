/*
 * Abstract base for live-class control overlays that turn the course's real start time into a
 * once-a-second callback. `setLive` must run before `startTimer`, because `keepTime` reads
 * `mLive`. Subclasses override `action1s` and assign `tvNumber` before `updateMemberCount` is
 * used. `action1s` runs on the `Timer`'s own thread, not the UI thread. `stopTimer` nulls both
 * timer and task, so the next `startTimer` builds fresh ones.
 */
package com.rallaria.fitness.rtc.widght

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.rallaria.fitness.rtc.config.Live
import java.util.Timer
import java.util.TimerTask

abstract class LiveControllerView : RelativeLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    lateinit var mLive: Live
    lateinit var tvNumber: TextView

    fun setLive(live: Live) {
        mLive = live
    }

    var mTimer: Timer? = null
    var mTask: TimerTask? = null
    /**
     * Bound to the looper of the thread that constructs the view.
     */
    var mHandler: Handler = Handler(Looper.myLooper())

    open fun action1s(second: Int) {

    }

    fun startTimer() {
        if (mTimer == null) {
            mTimer = Timer()
        }
        if (mTask == null) {
            mTask = object : TimerTask() {
                override fun run() {
                    keepTime()
                }
            }
        }
        // First run is immediate, then about every 995 ms. A `TimerTask` can only be scheduled
        // once, so `stopTimer` must run between two `startTimer` calls.
        mTimer?.schedule(mTask, 0, 995)
    }

    private fun keepTime() {
        // On the first tick without a recorded start, now becomes the start, so counting begins at
        // 0.
        if (mLive.liveDetail?.course?.realStartTime == 0L) {
            mLive.liveDetail?.course?.realStartTime = System.currentTimeMillis()
        }
        // Each time is floored to seconds separately. For example, a start at 1000500 ms and a now
        // of 1003200 ms gives 1003 − 1000 = 3.
        val absSecond =
            ((System.currentTimeMillis()) / 1000) - ((mLive.liveDetail?.course?.realStartTime
                !!) / 1000)
        action1s(absSecond.toInt())
    }

    fun stopTimer() {
        if (mTask != null) {
            mTask?.cancel()
        }
        if (mTimer != null) {
            mTimer?.cancel()
        }
        mTask = null
        mTimer = null
    }

    fun updateMemberCount(count: Int) {
        tvNumber.text = "${count}人"
    }
}
