/*
 * Inflates a four-window layout into this view and configures the coach window, the local window
 * and two extra windows held in the inherited mVideoViewList. Every window gets the same size:
 * half the screen width minus a small margin, with a height of four thirds of that width. The two
 * extra windows start with a uid of 0 and a waiting label. Whether each extra window shows depends
 * on the inherited number value. All four constructors repeat the same body, so a change to the
 * setup must be made in each of them.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.MultiLiveView
import com.rallaria.fitness.utils.dip2px
import com.rallaria.fitness.utils.getScreenWidth

/**
 * Fields such as mCoachVideo, mLocalVideo, mVideoViewList, numbers and number come from
 * MultiLiveView; this subclass only assigns and configures them after inflation.
 */
class PortraitStudentLiveView2 : MultiLiveView {
    constructor(context: Context) : super(context) {

        // Passing this as the root attaches the inflated children here, so the findViewById calls
        // below can find the four windows and their layoutParams are non-null.
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view4, this)

        // 设置布局
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.setFree(true)
        // Unlike the other windows, the coach window gets a fixed label instead of an entry from
        // numbers, and its uid and name are left as they are.
        mCoachVideo.setNumber("教练")
        val coachVideoLayoutParams = mCoachVideo.layoutParams
        // The Int width is the Float half-width truncated, minus the dip2px value for 2.0f. On a
        // 1080 px wide screen where dip2px returns 6, that is 540 - 6 = 534.
        coachVideoLayoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
        // width * 4 is computed as an Int and then divided by 3f, so 534 gives 2136 / 3f = 712.0,
        // which becomes 712. The window is taller than it is wide.
        coachVideoLayoutParams.height = (coachVideoLayoutParams.width * 4 / 3f).toInt()

        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.setFree(true)
        mLocalVideo.setUid(0)
        mLocalVideo.setName("")
        // The local window takes numbers[0] and the extra windows take numbers[1] and numbers[2],
        // so numbers needs at least three entries.
        mLocalVideo.setNumber(numbers[0])
        val localVideoLayoutParams = mLocalVideo.layoutParams
        localVideoLayoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
        localVideoLayoutParams.height = (localVideoLayoutParams.width * 4 / 3f).toInt()

        // The order of these adds sets each window's index in the list, and that index drives both
        // its label and its visibility below.
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))

        for (view: LiveVideoView in mVideoViewList) {
            view.setFree(true)
            view.setUid(0)
            view.setName("等待中...")
            // indexOf finds the first match, so this gives index 0 for live_window3 and 1 for
            // live_window4 as long as the two views are distinct.
            view.setNumber(numbers[mVideoViewList.indexOf(view) + 1])
            val layoutParams = view.layoutParams
            layoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
            layoutParams.height = (layoutParams.width * 4 / 3f).toInt()

            // The extra window at index i is hidden when i + 2 >= number. With number 3, index 0
            // shows and index 1 is hidden. With number 4, both show. With number 2 or less, both
            // are hidden. INVISIBLE keeps the window's space in the layout.
            if (mVideoViewList.indexOf(view) + 2 >= number) {
                view.setVisibility(INVISIBLE)
            } else {
                view.setVisibility(VISIBLE)
            }
        }
    }

    /**
     * This is the constructor used when the view is inflated from XML. Here number is whatever
     * value MultiLiveView gives it, since no count is passed in.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        LayoutInflater.from(context).inflate(R.layout.view_student_live_view4, this)

        // 设置布局
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.setFree(true)
        mCoachVideo.setNumber("教练")
        val coachVideoLayoutParams = mCoachVideo.layoutParams
        coachVideoLayoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
        coachVideoLayoutParams.height = (coachVideoLayoutParams.width * 4 / 3f).toInt()

        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.setFree(true)
        mLocalVideo.setUid(0)
        mLocalVideo.setName("")
        mLocalVideo.setNumber(numbers[0])
        val localVideoLayoutParams = mLocalVideo.layoutParams
        localVideoLayoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
        localVideoLayoutParams.height = (localVideoLayoutParams.width * 4 / 3f).toInt()

        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))

        for (view: LiveVideoView in mVideoViewList) {
            view.setFree(true)
            view.setUid(0)
            view.setName("等待中...")
            view.setNumber(numbers[mVideoViewList.indexOf(view) + 1])
            val layoutParams = view.layoutParams
            layoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
            layoutParams.height = (layoutParams.width * 4 / 3f).toInt()

            if (mVideoViewList.indexOf(view) + 2 >= number) {
                view.setVisibility(INVISIBLE)
            } else {
                view.setVisibility(VISIBLE)
            }
        }
    }

    /**
     * The body is the same as the other constructors. Only the style attribute passed to the
     * superclass differs.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view4, this)

        // 设置布局
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.setFree(true)
        mCoachVideo.setNumber("教练")
        val coachVideoLayoutParams = mCoachVideo.layoutParams
        coachVideoLayoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
        coachVideoLayoutParams.height = (coachVideoLayoutParams.width * 4 / 3f).toInt()

        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.setFree(true)
        mLocalVideo.setUid(0)
        mLocalVideo.setName("")
        mLocalVideo.setNumber(numbers[0])
        val localVideoLayoutParams = mLocalVideo.layoutParams
        localVideoLayoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
        localVideoLayoutParams.height = (localVideoLayoutParams.width * 4 / 3f).toInt()

        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))

        for (view: LiveVideoView in mVideoViewList) {
            view.setFree(true)
            view.setUid(0)
            view.setName("等待中...")
            view.setNumber(numbers[mVideoViewList.indexOf(view) + 1])
            val layoutParams = view.layoutParams
            layoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
            layoutParams.height = (layoutParams.width * 4 / 3f).toInt()

            if (mVideoViewList.indexOf(view) + 2 >= number) {
                view.setVisibility(INVISIBLE)
            } else {
                view.setVisibility(VISIBLE)
            }
        }
    }

    /**
     * The count is handed to MultiLiveView first, and the visibility check below reads it back as
     * this.number.
     */
    constructor(context: Context, number: Int) : super(context, number) {
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view4, this)

        // 设置布局
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.setFree(true)
        mCoachVideo.setNumber("教练")
        val coachVideoLayoutParams = mCoachVideo.layoutParams
        coachVideoLayoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
        coachVideoLayoutParams.height = (coachVideoLayoutParams.width * 4 / 3f).toInt()

        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.setFree(true)
        mLocalVideo.setUid(0)
        mLocalVideo.setName("")
        mLocalVideo.setNumber(numbers[0])
        val localVideoLayoutParams = mLocalVideo.layoutParams
        localVideoLayoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
        localVideoLayoutParams.height = (localVideoLayoutParams.width * 4 / 3f).toInt()

        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))

        for (view: LiveVideoView in mVideoViewList) {
            view.setFree(true)
            view.setUid(0)
            view.setName("等待中...")
            view.setNumber(numbers[mVideoViewList.indexOf(view) + 1])
            val layoutParams = view.layoutParams
            layoutParams.width = (getScreenWidth(context) / 2f).toInt() - dip2px(context, 2.0f)
            layoutParams.height = (layoutParams.width * 4 / 3f).toInt()

            // this.number is needed here because the constructor parameter named number would
            // otherwise shadow the inherited property.
            if (mVideoViewList.indexOf(view) + 2 >= this.number) {
                view.setVisibility(INVISIBLE)
            } else {
                view.setVisibility(VISIBLE)
            }
        }
    }


}
