/*
 * Builds a landscape live-class grid of fourteen video windows: two large windows for the coach
 * and the local user, and twelve small ones for other participants. Each of the four constructors
 * passes its arguments to LandStudentLiveView and inflates the same layout. It then assigns
 * mCoachVideo and mLocalVideo and fills mVideoViewList with the small windows in layout order.
 * That order matters because each small window's label and visibility come from its list index,
 * and only as many windows stay visible as the class's number property allows.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.MultiLiveView
import kotlinx.android.synthetic.main.view_student_live_view12_land.view.*

class LandStudentLiveView14: LandStudentLiveView {

    constructor(context: Context): super(context) {
        // Passing true attaches the inflated layout as a child of this view, and inflate then
        // returns this view itself, which is where the synthetic live_window lookups are made.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_student_live_view12_land, this, true)

        // Only the coach label and size are set here; unlike the local window, its uid and name
        // are left at whatever the layout gives them.
        mCoachVideo = view.live_window1.apply {
            free = true
            number = "教练"
            val params = layoutParams
            // The layout params are changed in place without requestLayout, which works because
            // the constructor runs before the first layout pass reads them.
            params.width = bigWidth
            params.height = bigHeight
        }

        // The local window gets uid 0 and an empty name, with the same large size as the coach
        // window.
        mLocalVideo = view.live_window2.apply {
            free = true
            this.uid = 0
            this.name = ""
            this.number = MultiLiveView.numbers[0]
            val params = layoutParams
            params.width = bigWidth
            params.height = bigHeight
        }

        // The order of these adds decides each window's index, and so its numbers label and
        // whether it is hidden, so reordering them changes which windows show.
        mVideoViewList.add(view.live_window3)
        mVideoViewList.add(view.live_window4)
        mVideoViewList.add(view.live_window5)
        mVideoViewList.add(view.live_window6)
        mVideoViewList.add(view.live_window7)
        mVideoViewList.add(view.live_window8)
        mVideoViewList.add(view.live_window9)
        mVideoViewList.add(view.live_window10)
        mVideoViewList.add(view.live_window11)
        mVideoViewList.add(view.live_window12)
        mVideoViewList.add(view.live_window13)
        mVideoViewList.add(view.live_window14)

        mVideoViewList.forEach {
            it.free = true
            it.uid = 0
            // Every small window gets the same placeholder name and uid 0, whether or not it ends
            // up visible.
            it.name = "等待中..."
            // Index + 1 because numbers[0] goes to the local window. numbers needs at least 13
            // entries or the last window throws.
            it.number = MultiLiveView.numbers[mVideoViewList.indexOf(it) + 1]
            val params = it.layoutParams
            // Small windows use smallWidth and smallHeight, also set in place before the first
            // layout.
            params.width = smallWidth
            params.height = smallHeight
            // the coach and local windows take the first two slots
            if (mVideoViewList.indexOf(it) + 2 >= number) {
                // GONE rather than INVISIBLE, so hidden windows take no space in the layout.
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    // This is the constructor Android uses when inflating the view from XML with attributes, and
    // its body repeats the single-argument setup exactly.
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_student_live_view12_land, this, true)

        mCoachVideo = view.live_window1.apply {
            free = true
            number = "教练"
            val params = layoutParams
            params.width = bigWidth
            params.height = bigHeight
        }

        mLocalVideo = view.live_window2.apply {
            free = true
            this.uid = 0
            this.name = ""
            this.number = MultiLiveView.numbers[0]
            val params = layoutParams
            params.width = bigWidth
            params.height = bigHeight
        }

        mVideoViewList.add(view.live_window3)
        mVideoViewList.add(view.live_window4)
        mVideoViewList.add(view.live_window5)
        mVideoViewList.add(view.live_window6)
        mVideoViewList.add(view.live_window7)
        mVideoViewList.add(view.live_window8)
        mVideoViewList.add(view.live_window9)
        mVideoViewList.add(view.live_window10)
        mVideoViewList.add(view.live_window11)
        mVideoViewList.add(view.live_window12)
        mVideoViewList.add(view.live_window13)
        mVideoViewList.add(view.live_window14)

        mVideoViewList.forEach {
            it.free = true
            it.uid = 0
            it.name = "等待中..."
            // indexOf finds the same position as the add order only while each window appears once
            // in the list.
            it.number = MultiLiveView.numbers[mVideoViewList.indexOf(it) + 1]
            val params = it.layoutParams
            params.width = smallWidth
            params.height = smallHeight
            // the coach and local windows take the first two slots
            if (mVideoViewList.indexOf(it) + 2 >= number) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    // This is the style-attribute form, and its body is identical, so any change to the window
    // setup has to be made in all four constructors.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_student_live_view12_land, this, true)

        mCoachVideo = view.live_window1.apply {
            free = true
            number = "教练"
            val params = layoutParams
            params.width = bigWidth
            params.height = bigHeight
        }

        mLocalVideo = view.live_window2.apply {
            free = true
            this.uid = 0
            this.name = ""
            this.number = MultiLiveView.numbers[0]
            val params = layoutParams
            params.width = bigWidth
            params.height = bigHeight
        }

        mVideoViewList.add(view.live_window3)
        mVideoViewList.add(view.live_window4)
        mVideoViewList.add(view.live_window5)
        mVideoViewList.add(view.live_window6)
        mVideoViewList.add(view.live_window7)
        mVideoViewList.add(view.live_window8)
        mVideoViewList.add(view.live_window9)
        mVideoViewList.add(view.live_window10)
        mVideoViewList.add(view.live_window11)
        mVideoViewList.add(view.live_window12)
        mVideoViewList.add(view.live_window13)
        mVideoViewList.add(view.live_window14)

        mVideoViewList.forEach {
            it.free = true
            it.uid = 0
            it.name = "等待中..."
            it.number = MultiLiveView.numbers[mVideoViewList.indexOf(it) + 1]
            val params = it.layoutParams
            params.width = smallWidth
            params.height = smallHeight
            // the coach and local windows take the first two slots
            if (mVideoViewList.indexOf(it) + 2 >= number) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    // This form takes the participant count directly and hands it to the superclass; the parameter
    // shadows both number properties, which is why the body writes this.number.
    constructor(context: Context, number: Int): super(context, number) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_student_live_view12_land, this, true)

        mCoachVideo = view.live_window1.apply {
            free = true
            // Inside apply, a bare number would resolve to the Int parameter, so this.number is
            // needed to set the window's label.
            this.number = "教练"
            val params = layoutParams
            params.width = bigWidth
            params.height = bigHeight
        }

        mLocalVideo = view.live_window2.apply {
            free = true
            this.uid = 0
            this.name = ""
            this.number = MultiLiveView.numbers[0]
            val params = layoutParams
            params.width = bigWidth
            params.height = bigHeight
        }

        mVideoViewList.add(view.live_window3)
        mVideoViewList.add(view.live_window4)
        mVideoViewList.add(view.live_window5)
        mVideoViewList.add(view.live_window6)
        mVideoViewList.add(view.live_window7)
        mVideoViewList.add(view.live_window8)
        mVideoViewList.add(view.live_window9)
        mVideoViewList.add(view.live_window10)
        mVideoViewList.add(view.live_window11)
        mVideoViewList.add(view.live_window12)
        mVideoViewList.add(view.live_window13)
        mVideoViewList.add(view.live_window14)

        mVideoViewList.forEach {
            it.free = true
            it.uid = 0
            it.name = "等待中..."
            it.number = MultiLiveView.numbers[mVideoViewList.indexOf(it) + 1]
            val params = it.layoutParams
            params.width = smallWidth
            params.height = smallHeight
            // the coach and local windows take the first two slots
            if (mVideoViewList.indexOf(it) + 2 >= this.number) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }
}
