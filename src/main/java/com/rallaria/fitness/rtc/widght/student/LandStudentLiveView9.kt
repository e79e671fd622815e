/*
 * Builds a landscape student live layout with nine video windows. It inflates a layout, binds
 * window1 as the coach tile and window2 as the local tile at the large size, and collects windows
 * 3 to 9 into mVideoViewList as small placeholder tiles. Each of the four constructors repeats the
 * same setup, so any change to this wiring must be made in all four. Whether each small tile is
 * shown depends on the inherited number, read only after the superclass constructor has run.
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

/**
 * Depends on LandStudentLiveView for mCoachVideo, mLocalVideo, mVideoViewList, bigWidth,
 * bigHeight, smallWidth, smallHeight and number, which every constructor below either assigns or
 * reads.
 */
class LandStudentLiveView9 : LandStudentLiveView {
    constructor(context: Context) : super(context) {
        // Inflating with this view as the root attaches the layout's children here, which is what
        // lets the findViewById calls that follow find live_window1 through live_window9.
        LayoutInflater.from(this.context).inflate(R.layout.view_student_live_view9_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        // The coach tile is marked free and given a fixed label in place of an entry from
        // MultiLiveView.numbers, and its uid and name are left as they are.
        mCoachVideo.free = true
        mCoachVideo.number = "教练"
        // The existing layout params object is changed in place, so the coach and local tiles both
        // take bigWidth by bigHeight.
        var layoutParams = mCoachVideo.layoutParams
        layoutParams.width = bigWidth
        layoutParams.height = bigHeight
        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.free = true
        mLocalVideo.uid = 0
        mLocalVideo.name = ""
        // The local tile takes numbers[0], so the small tiles start at numbers[1]. numbers must
        // hold at least eight entries, or the loop below throws IndexOutOfBoundsException.
        mLocalVideo.number = MultiLiveView.numbers[0]
        layoutParams = mLocalVideo.layoutParams
        layoutParams.width = bigWidth
        layoutParams.height = bigHeight
        // The order of these additions fixes each tile's index for its label and its visibility:
        // window3 is index 0 and window9 is index 6.
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))
        for (liveVideoView in mVideoViewList) {
            liveVideoView.free = true
            liveVideoView.uid = 0
            liveVideoView.name = "等待中..."
            // Each view is added once, so indexOf returns its position. window3 gets numbers[1]
            // and window9 gets numbers[7].
            liveVideoView.number = MultiLiveView.numbers[mVideoViewList.indexOf(liveVideoView) + 1]
            val layoutParams1 = liveVideoView.layoutParams
            layoutParams1.width = smallWidth
            layoutParams1.height = smallHeight
            // Index i stands for overall slot i + 2, counting after the coach and local tiles, so
            // a tile stays visible only while i + 2 < number. For example, number 5 shows windows
            // 3 to 5 (indices 0 to 2) and hides windows 6 to 9, giving five visible tiles in all.
            // A number of 2 or less hides every small tile.
            if (mVideoViewList.indexOf(liveVideoView) + 2 >= number) {
                liveVideoView.visibility = View.GONE
            } else {
                liveVideoView.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Same setup as the single-argument constructor, reached when the view is inflated from XML
     * with attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.view_student_live_view9_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.free = true
        mCoachVideo.number = "教练"
        var layoutParams = mCoachVideo.layoutParams
        layoutParams.width = bigWidth
        layoutParams.height = bigHeight
        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.free = true
        mLocalVideo.uid = 0
        mLocalVideo.name = ""
        mLocalVideo.number = MultiLiveView.numbers[0]
        layoutParams = mLocalVideo.layoutParams
        layoutParams.width = bigWidth
        layoutParams.height = bigHeight
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))
        for (liveVideoView in mVideoViewList) {
            liveVideoView.free = true
            liveVideoView.uid = 0
            liveVideoView.name = "等待中..."
            liveVideoView.number = MultiLiveView.numbers[mVideoViewList.indexOf(liveVideoView) + 1]
            val layoutParams1 = liveVideoView.layoutParams
            layoutParams1.width = smallWidth
            layoutParams1.height = smallHeight
            // Here number is the inherited property as it stands after super(context, attrs).
            if (mVideoViewList.indexOf(liveVideoView) + 2 >= number) {
                liveVideoView.visibility = View.GONE
            } else {
                liveVideoView.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Same setup again, for XML inflation that also supplies a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.view_student_live_view9_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.free = true
        mCoachVideo.number = "教练"
        var layoutParams = mCoachVideo.layoutParams
        layoutParams.width = bigWidth
        layoutParams.height = bigHeight
        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.free = true
        mLocalVideo.uid = 0
        mLocalVideo.name = ""
        mLocalVideo.number = MultiLiveView.numbers[0]
        layoutParams = mLocalVideo.layoutParams
        layoutParams.width = bigWidth
        layoutParams.height = bigHeight
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))
        for (liveVideoView in mVideoViewList) {
            liveVideoView.free = true
            liveVideoView.uid = 0
            liveVideoView.name = "等待中..."
            liveVideoView.number = MultiLiveView.numbers[mVideoViewList.indexOf(liveVideoView) + 1]
            val layoutParams1 = liveVideoView.layoutParams
            layoutParams1.width = smallWidth
            layoutParams1.height = smallHeight
            if (mVideoViewList.indexOf(liveVideoView) + 2 >= number) {
                liveVideoView.visibility = View.GONE
            } else {
                liveVideoView.visibility = View.VISIBLE
            }
        }

    }
    /**
     * Lets the caller pass the tile count straight to the superclass constructor, which then
     * drives the visibility check below.
     */
    constructor(context: Context, number: Int) : super(context, number) {
        LayoutInflater.from(this.context).inflate(R.layout.view_student_live_view9_land, this)
        mCoachVideo = findViewById(R.id.live_window1)
        mCoachVideo.free = true
        mCoachVideo.number = "教练"
        var layoutParams = mCoachVideo.layoutParams
        layoutParams.width = bigWidth
        layoutParams.height = bigHeight
        mLocalVideo = findViewById(R.id.live_window2)
        mLocalVideo.free = true
        mLocalVideo.uid = 0
        mLocalVideo.name = ""
        mLocalVideo.number = MultiLiveView.numbers[0]
        layoutParams = mLocalVideo.layoutParams
        layoutParams.width = bigWidth
        layoutParams.height = bigHeight
        mVideoViewList.add(findViewById(R.id.live_window3))
        mVideoViewList.add(findViewById(R.id.live_window4))
        mVideoViewList.add(findViewById(R.id.live_window5))
        mVideoViewList.add(findViewById(R.id.live_window6))
        mVideoViewList.add(findViewById(R.id.live_window7))
        mVideoViewList.add(findViewById(R.id.live_window8))
        mVideoViewList.add(findViewById(R.id.live_window9))
        for (liveVideoView in mVideoViewList) {
            liveVideoView.free = true
            liveVideoView.uid = 0
            liveVideoView.name = "等待中..."
            liveVideoView.number = MultiLiveView.numbers[mVideoViewList.indexOf(liveVideoView) + 1]
            val layoutParams1 = liveVideoView.layoutParams
            layoutParams1.width = smallWidth
            layoutParams1.height = smallHeight
            // The constructor parameter shadows the inherited property, so this.number is used to
            // read the property's value as left by the superclass constructor.
            if (mVideoViewList.indexOf(liveVideoView) + 2 >= this.number) {
                liveVideoView.visibility = View.GONE
            } else {
                liveVideoView.visibility = View.VISIBLE
            }
        }

    }
}
