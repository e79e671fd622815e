/*
 * Builds a portrait coach screen with one local window and thirteen remote windows, all from one
 * inflated layout. Each of the four constructors passes its arguments to PortraitCoachLiveView and
 * then runs the same setup. That setup inflates the layout into this view, takes live_window1 as
 * mLocalVideo, and appends live_window2 through live_window14 to mVideoViewList in that order.
 * Each remote window's position in that list then picks its label from MultiLiveView.numbers, its
 * big or small size, and whether it shows under this.number. All of this runs after super, so
 * bigWidth, smallWidth and number are read as the superclass constructor left them.
 */
package com.rallaria.fitness.rtc.widght.coach

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.MultiLiveView

/**
 * Declares no members of its own; everything here happens at construction, and all later behaviour
 * comes from PortraitCoachLiveView.
 */
class PortraitCoachLiveView14 : PortraitCoachLiveView {
    /**
     * Used when the view is created in code with only a context, so the visible count is whatever
     * number the superclass holds.
     */
    constructor(context: Context) : super(context) {
        // Inflating with this as root attaches the layout's children, so the findViewById calls
        // below can reach them and their layout params can be set.
        LayoutInflater.from(getContext()).inflate(R.layout.view_coach_live_view12, this)
        mLocalVideo = findViewById(R.id.live_window1)
        mLocalVideo.free = true
        // The local window is labelled with a fixed coach string instead of taking an entry from
        // MultiLiveView.numbers.
        mLocalVideo.number = "教练"
        var params: ViewGroup.LayoutParams? = mLocalVideo.layoutParams
        // The !! throws if the window has no layout params; the local window always gets the big
        // size.
        params!!.width = bigWidth
        params.height = bigHeight
        // The order of these adds sets list indices 0 to 12, and those indices choose each
        // window's label, size and visibility below.
        mVideoViewList.add(findViewById(R.id.live_window2))
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))
        mVideoViewList.add(findViewById(R.id.live_window10))
        mVideoViewList.add(findViewById(R.id.live_window11))
        mVideoViewList.add(findViewById(R.id.live_window12))
        mVideoViewList.add(findViewById(R.id.live_window13))
        mVideoViewList.add(findViewById(R.id.live_window14))
        for (video in mVideoViewList) {
            video.free = true
            // Each remote window is reset to free, uid 0 and a waiting placeholder name.
            video.uid = 0
            video.name = "等待中..."
            // Index i takes MultiLiveView.numbers[i], so that array needs at least 13 entries or
            // this throws.
            video.number = MultiLiveView.numbers[mVideoViewList.indexOf(video)]
            params = video.layoutParams
            // Indices 0 to 4 (live_window2 to live_window6) get the big size, and indices 5 to 12
            // get the small size.
            if (mVideoViewList.indexOf(video) < 5) {
                params!!.width = bigWidth
                params.height = bigHeight
            } else {
                params!!.width = smallWidth
                params.height = smallHeight
            }
            // The count includes the local window. With number 6, indices 0 to 4 give 1 to 5,
            // which is below 6, so five remote windows show, while index 5 gives 6 and is hidden.
            // INVISIBLE keeps the hidden windows' space in the layout.
            if (mVideoViewList.indexOf(video) + 1 >= this.number) {
                video.visibility = INVISIBLE
            } else {
                video.visibility = VISIBLE
            }
        }
    }

    /**
     * Used when the view is inflated from XML; the setup is the same as in the context-only
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_coach_live_view12, this)
        mLocalVideo = findViewById(R.id.live_window1)
        mLocalVideo.free = true
        mLocalVideo.number = "教练"
        var params: ViewGroup.LayoutParams? = mLocalVideo.layoutParams
        params!!.width = bigWidth
        params.height = bigHeight
        // Same append order as the first constructor, so indices and labels match across all
        // constructors.
        mVideoViewList.add(findViewById(R.id.live_window2))
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))
        mVideoViewList.add(findViewById(R.id.live_window10))
        mVideoViewList.add(findViewById(R.id.live_window11))
        mVideoViewList.add(findViewById(R.id.live_window12))
        mVideoViewList.add(findViewById(R.id.live_window13))
        mVideoViewList.add(findViewById(R.id.live_window14))
        for (video in mVideoViewList) {
            video.free = true
            video.uid = 0
            video.name = "等待中..."
            video.number = MultiLiveView.numbers[mVideoViewList.indexOf(video)]
            params = video.layoutParams
            if (mVideoViewList.indexOf(video) < 5) {
                params!!.width = bigWidth
                params.height = bigHeight
            } else {
                params!!.width = smallWidth
                params.height = smallHeight
            }
            // Same visibility rule: a window shows only while its index plus one stays below
            // number.
            if (mVideoViewList.indexOf(video) + 1 >= this.number) {
                video.visibility = INVISIBLE
            } else {
                video.visibility = VISIBLE
            }
        }
    }

    /**
     * Used for XML inflation with a default style; the style only reaches the superclass, and the
     * setup below ignores it.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_coach_live_view12, this)
        mLocalVideo = findViewById(R.id.live_window1)
        mLocalVideo.free = true
        mLocalVideo.number = "教练"
        var params: ViewGroup.LayoutParams? = mLocalVideo.layoutParams
        params!!.width = bigWidth
        params.height = bigHeight
        mVideoViewList.add(findViewById(R.id.live_window2))
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))
        mVideoViewList.add(findViewById(R.id.live_window10))
        mVideoViewList.add(findViewById(R.id.live_window11))
        mVideoViewList.add(findViewById(R.id.live_window12))
        mVideoViewList.add(findViewById(R.id.live_window13))
        mVideoViewList.add(findViewById(R.id.live_window14))
        for (video in mVideoViewList) {
            video.free = true
            video.uid = 0
            video.name = "等待中..."
            // Labels depend only on list position, so reordering these adds changes which label
            // each window shows.
            video.number = MultiLiveView.numbers[mVideoViewList.indexOf(video)]
            params = video.layoutParams
            if (mVideoViewList.indexOf(video) < 5) {
                params!!.width = bigWidth
                params.height = bigHeight
            } else {
                params!!.width = smallWidth
                params.height = smallHeight
            }
            if (mVideoViewList.indexOf(video) + 1 >= this.number) {
                video.visibility = INVISIBLE
            } else {
                video.visibility = VISIBLE
            }
        }
    }

    /**
     * Here the caller supplies number, and the loop reads this.number as the superclass leaves it.
     * If that equals the argument, number 1 hides every remote window, and 14 or more shows all
     * thirteen.
     */
    constructor(context: Context, number: Int) : super(context, number) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_coach_live_view12, this)
        mLocalVideo = findViewById(R.id.live_window1)
        mLocalVideo.free = true
        mLocalVideo.number = "教练"
        var params: ViewGroup.LayoutParams? = mLocalVideo.layoutParams
        params!!.width = bigWidth
        params.height = bigHeight
        mVideoViewList.add(findViewById(R.id.live_window2))
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))
        mVideoViewList.add(findViewById(R.id.live_window10))
        mVideoViewList.add(findViewById(R.id.live_window11))
        mVideoViewList.add(findViewById(R.id.live_window12))
        mVideoViewList.add(findViewById(R.id.live_window13))
        mVideoViewList.add(findViewById(R.id.live_window14))
        for (video in mVideoViewList) {
            video.free = true
            video.uid = 0
            video.name = "等待中..."
            video.number = MultiLiveView.numbers[mVideoViewList.indexOf(video)]
            params = video.layoutParams
            // The split at index 5 is fixed, so a smaller number still shows only big windows; for
            // example, number 4 shows three big remote windows.
            if (mVideoViewList.indexOf(video) < 5) {
                params!!.width = bigWidth
                params.height = bigHeight
            } else {
                params!!.width = smallWidth
                params.height = smallHeight
            }
            // Windows past the count are hidden, not removed, so they stay in mVideoViewList.
            if (mVideoViewList.indexOf(video) + 1 >= this.number) {
                video.visibility = INVISIBLE
            } else {
                video.visibility = VISIBLE
            }
        }
    }
}
