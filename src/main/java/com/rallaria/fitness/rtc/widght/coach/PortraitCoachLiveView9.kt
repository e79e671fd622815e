/*
 * Builds a portrait live grid of nine video windows from the view_coach_live_view9 layout: one
 * coach window and eight participant slots. Every constructor runs the same setup. It inflates the
 * layout into this view, assigns the coach window to mLocalVideo and adds the other eight windows
 * to the inherited mVideoViewList in slot order. It then resets each slot and sizes it, and the
 * inherited number property decides which slots are shown.
 */
package com.rallaria.fitness.rtc.widght.coach

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.MultiLiveView

/**
 * 直播画面9布局
 */
class PortraitCoachLiveView9 : PortraitCoachLiveView {

    constructor(context: Context) : super(context) {
        // Inflating with this as the root places the layout's children inside this view, so the
        // findViewById calls below must come after this line.
        LayoutInflater.from(context).inflate(R.layout.view_coach_live_view9, this)
        // 第一个视频布局一般用于教练的展示,放大集中显示
        mLocalVideo = findViewById(R.id.live_window1)
        // The coach window gets the same bigWidth and bigHeight as every participant slot. The
        // size is written straight into the existing layout params.
        mLocalVideo.free = true
        mLocalVideo.number = "教练"
        var params = mLocalVideo.layoutParams
        params.width = bigWidth
        params.height = bigHeight

        // 第二个开始的视频布局一般用于用户的显示
        mVideoViewList.add(findViewById(R.id.live_window2))
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))

        for (view in mVideoViewList) {
            view.free = true
            // Each slot starts free with uid 0 and a waiting caption.
            view.uid = 0
            view.name = "等待中..."
            // The slot's label comes from MultiLiveView.numbers by slot index, so that array must
            // hold at least eight entries or this throws.
            view.number = MultiLiveView.numbers[mVideoViewList.indexOf(view)]
            params = view.layoutParams
            params.width = bigWidth
            params.height = bigHeight
            //超出人数的个人窗口不显示
            if (mVideoViewList.indexOf(view) + 1 < number) {
                view.visibility = View.VISIBLE
            } else {
                // INVISIBLE still takes up its place in the layout, so the grid keeps its shape
                // when slots are hidden.
                view.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Used when the view is inflated from XML. The attributes go to the superclass, and the setup
     * is the same as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_coach_live_view9, this)
        // 第一个视频布局一般用于教练的展示,放大集中显示
        mLocalVideo = findViewById(R.id.live_window1)
        mLocalVideo.free = true
        mLocalVideo.number = "教练"
        var params = mLocalVideo.layoutParams
        params.width = bigWidth
        params.height = bigHeight

        // 第二个开始的视频布局一般用于用户的显示
        mVideoViewList.add(findViewById(R.id.live_window2))
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))

        for (view in mVideoViewList) {
            view.free = true
            view.uid = 0
            view.name = "等待中..."
            view.number = MultiLiveView.numbers[mVideoViewList.indexOf(view)]
            params = view.layoutParams
            params.width = bigWidth
            params.height = bigHeight
            //超出人数的个人窗口不显示
            if (mVideoViewList.indexOf(view) + 1 < number) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Also passes the default style attribute to the superclass, with the same window setup as the
     * other constructors.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_coach_live_view9, this)
        // 第一个视频布局一般用于教练的展示,放大集中显示
        mLocalVideo = findViewById(R.id.live_window1)
        mLocalVideo.free = true
        mLocalVideo.number = "教练"
        var params = mLocalVideo.layoutParams
        params.width = bigWidth
        params.height = bigHeight

        // 第二个开始的视频布局一般用于用户的显示
        mVideoViewList.add(findViewById(R.id.live_window2))
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))

        for (view in mVideoViewList) {
            view.free = true
            view.uid = 0
            view.name = "等待中..."
            view.number = MultiLiveView.numbers[mVideoViewList.indexOf(view)]
            params = view.layoutParams
            params.width = bigWidth
            params.height = bigHeight
            //超出人数的个人窗口不显示
            if (mVideoViewList.indexOf(view) + 1 < number) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Passes the requested count to the superclass, then runs the same window setup.
     */
    constructor(context: Context, number: Int) : super(context, number) {
        LayoutInflater.from(context).inflate(R.layout.view_coach_live_view9, this)
        // 第一个视频布局一般用于教练的展示,放大集中显示
        mLocalVideo = findViewById(R.id.live_window1)
        mLocalVideo.free = true
        mLocalVideo.number = "教练"
        var params = mLocalVideo.layoutParams
        params.width = bigWidth
        params.height = bigHeight

        // 第二个开始的视频布局一般用于用户的显示
        mVideoViewList.add(findViewById(R.id.live_window2))
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))

        for (view in mVideoViewList) {
            view.free = true
            view.uid = 0
            view.name = "等待中..."
            view.number = MultiLiveView.numbers[mVideoViewList.indexOf(view)]
            params = view.layoutParams
            params.width = bigWidth
            params.height = bigHeight
            //超出人数的个人窗口不显示
            if (mVideoViewList.indexOf(view) + 1 < this.number) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.INVISIBLE
            }
        }
    }

}
