/*
 * Builds a landscape live view with six windows. Like the two-window view, it uses the big size
 * for two windows, stored as mCoachVideo and mLocalVideo. It then appends windows three to six in
 * order to mVideoViewList, where they get the small size. Each small window is labelled from
 * MultiLiveView.numbers by its list position plus one. It is hidden once its slot position reaches
 * number. The four constructors repeat this code, so any edit must be made in all of them.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.MultiLiveView

/**
 * 学生端横屏直播画面（六个窗口）
 */
class LandStudentLiveView6 : LandStudentLiveView {
    
    /**
     * Runs after the parent constructor, so number, bigWidth, bigHeight, smallWidth and
     * smallHeight are read with the values the parent left them.
     */
    constructor(context: Context) : super(context) {
        // Must come before the lookups below, which search only the children this inflate attaches
        // to the view.
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view6_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.run {
            setFree(true)
            setNumber("教练")

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
    
        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.run {
            setFree(true)
            setUid(0)
            setName("")
            setNumber(MultiLiveView.numbers[0])

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
        // The order of these adds fixes each window's list index, and that index decides both its
        // label and whether it is hidden. Reordering the adds changes both.
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        // indexOf finds each window's position. This works because every window comes from a
        // different id, so no view appears twice in the list.
        mVideoViewList.forEach {
            // Inside run, this is the small window, so number is qualified with the outer class to
            // read the live view's count rather than a member of the window. The +2 counts the
            // coach and local slots. Example: with number 4, indexes 0 and 1 give 2 and 3, both
            // below 4, so windows three and four show. Indexes 2 and 3 give 4 and 5, so windows
            // five and six are GONE.
            it.run {
                setFree(true)
                setUid(0)
                setName("等待中...")
                // List indexes 0 to 3 map to numbers[1] to numbers[4], so numbers needs at least
                // five entries or this lookup throws.
                setNumber(MultiLiveView.numbers[mVideoViewList.indexOf(it) + 1])

                // Edited in place like the big windows; the change holds because no layout pass
                // has run yet.
                layoutParams.apply {
                    width = smallWidth
                    height = smallHeight
                }
                // 超出人数的窗口隐藏
                visibility = if (mVideoViewList.indexOf(it) + 2 >= this@LandStudentLiveView6.number) View.GONE else View.VISIBLE
            }
        }
    }
    
    /**
     * Same setup as the one-argument constructor, for inflation from XML with attributes; number
     * here is whatever the parent sets.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view6_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.run {
            setFree(true)
            setNumber("教练")

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
        
        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.run {
            setFree(true)
            setUid(0)
            setName("")
            setNumber(MultiLiveView.numbers[0])

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.forEach {
            it.run {
                setFree(true)
                setUid(0)
                setName("等待中...")
                setNumber(MultiLiveView.numbers[mVideoViewList.indexOf(it) + 1])

                layoutParams.apply {
                    width = smallWidth
                    height = smallHeight
                }
                // 超出人数的窗口隐藏
                visibility = if (mVideoViewList.indexOf(it) + 2 >= this@LandStudentLiveView6.number) View.GONE else View.VISIBLE
            }
        }
    }
    
    /**
     * Same setup, with the default style attribute passed on to the parent.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view6_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.run {
            setFree(true)
            setNumber("教练")

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
        
        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.run {
            setFree(true)
            setUid(0)
            setName("")
            setNumber(MultiLiveView.numbers[0])

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.forEach {
            it.run {
                setFree(true)
                setUid(0)
                setName("等待中...")
                setNumber(MultiLiveView.numbers[mVideoViewList.indexOf(it) + 1])

                layoutParams.apply {
                    width = smallWidth
                    height = smallHeight
                }
                // 超出人数的窗口隐藏
                visibility = if (mVideoViewList.indexOf(it) + 2 >= this@LandStudentLiveView6.number) View.GONE else View.VISIBLE
            }
        }
    }
    
    /**
     * Same setup. The number given here goes to the parent, and through it to the hide check on
     * the small windows.
     */
    constructor(context: Context, number: Int) : super(context, number) {
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view6_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.run {
            setFree(true)
            setNumber("教练")

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
        
        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.run {
            setFree(true)
            setUid(0)
            setName("")
            setNumber(MultiLiveView.numbers[0])

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.forEach {
            it.run {
                setFree(true)
                setUid(0)
                setName("等待中...")
                setNumber(MultiLiveView.numbers[mVideoViewList.indexOf(it) + 1])

                layoutParams.apply {
                    width = smallWidth
                    height = smallHeight
                }
                // 超出人数的窗口隐藏
                visibility = if (mVideoViewList.indexOf(it) + 2 >= this@LandStudentLiveView6.number) View.GONE else View.VISIBLE
            }
        }
    }
    
}
