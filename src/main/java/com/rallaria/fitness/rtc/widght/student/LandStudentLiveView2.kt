/*
 * Builds a landscape live view with two video windows by inflating a fixed layout into itself and
 * setting up both windows in each constructor. Window one is stored as mCoachVideo and gets the
 * coach label; window two is stored as mLocalVideo and gets the first entry of
 * MultiLiveView.numbers. Both windows take the big size from the parent class. All four
 * constructors repeat the same steps after their parent constructor, so any change to the setup
 * must be made in each one.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.MultiLiveView

/**
 * 学生端横屏直播画面（两个窗口）
 */
class LandStudentLiveView2 : LandStudentLiveView {
    
    /**
     * Runs after the parent constructor, so bigWidth and bigHeight are read with whatever values
     * the parent gave them.
     */
    constructor(context: Context) : super(context) {
        // Inflation must come first, because the findViewById lookups below search the children
        // this call attaches to the view itself.
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view2_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.run {
            setFree(true)
            setNumber("教练")

            // The params object from the inflated layout is edited in place with no
            // setLayoutParams call. The new size still applies because the view has not been
            // measured yet during construction.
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
            // Index 0 of numbers goes to this window, so the six-window layout starts its extra
            // windows at index 1.
            setNumber(MultiLiveView.numbers[0])

            layoutParams.apply {
                width = bigWidth
                height = bigHeight
            }
        }
    }
    
    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML with
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view2_land, this)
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
    }
    
    /**
     * Same setup again, with a default style attribute passed on to the parent.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view2_land, this)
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
    }
    
    /**
     * Same setup; number is passed only to the parent, and this two-window layout never reads it.
     */
    constructor(context: Context, number: Int) : super(context, number) {
        LayoutInflater.from(context).inflate(R.layout.view_student_live_view2_land, this)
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
    }
}
