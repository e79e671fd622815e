/*
 * Builds a portrait grid of live video windows from one inflated layout: a coach window, a local
 * window and twelve small tiles, all stored in fields inherited from MultiLiveView. The coach and
 * local windows are sized to half the screen width at a 3:4 portrait ratio, and the tiles to a
 * quarter of the width. Each tile is reset to a free, waiting state and given a number from
 * MultiLiveView.numbers. Only as many tiles are shown as the participant count in number allows.
 * The four constructors repeat the same body, so any change to sizing or slot rules must be made
 * in each one.
 */
package com.rallaria.fitness.rtc.widght.student

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.MultiLiveView
import com.rallaria.fitness.utils.dip2px
import com.rallaria.fitness.utils.getScreenWidth

class PortraitStudentLiveView14 : MultiLiveView {
    constructor(context:Context):super(context){
        // Passing this as the root attaches the layout's children to this view and makes inflate
        // return this, so every findViewById below searches this view's own children.
        var view=LayoutInflater.from(context).inflate(R.layout.view_student_live_view14,this)

        mCoachVideo=view.findViewById(R.id.live_window1) as LiveVideoView
        mCoachVideo.free=true
        mCoachVideo.number="教练"
        // The view's own layout params object is edited in place with no setLayoutParams call, so
        // the new size takes effect on the first layout pass after construction.
        val params10=mCoachVideo.layoutParams
        // On a 1080 px wide screen where dip2px(2f) gives 6, the width is 540 - 6 = 534 and the
        // next line makes the height 534 * 4 / 3 = 712, so the two half-width windows sit side by
        // side with a small gap.
        params10.width=(context.getScreenWidth()/2f).toInt()-context.dip2px(2f)
        params10.height=(params10.width*4/3f).toInt()
        mLocalVideo=view.findViewById(R.id.live_window2) as LiveVideoView
        mLocalVideo.free=true
        mLocalVideo.uid=0
        mLocalVideo.name=""
        // The local window takes index 0 of numbers, so the tiles start their numbering at index
        // 1.
        mLocalVideo.number= numbers[0]
        val params11=mLocalVideo.layoutParams
        params11.width=(context.getScreenWidth()/2f).toInt()-context.dip2px(2f)
        params11.height=(params11.width*4/3f).toInt()

        // The order of these adds fixes each tile's slot: live_window3 is slot 0 and live_window14
        // is slot 11, and that slot drives both its number and its visibility below.
        mVideoViewList.add(view.findViewById(R.id.live_window3) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window4) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window5) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window6) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window7) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window8) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window9) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window10) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window11) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window12) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window13) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window14) as LiveVideoView)
        for (videoView in this.mVideoViewList){
            videoView.free = true
            videoView.uid = 0
            videoView.name = "等待中..."
            // indexOf returns the tile's slot because each tile is a distinct view added once.
            // With the local window at index 0, the tiles read numbers indices 1 to 12, so numbers
            // needs at least 13 entries.
            videoView.number= MultiLiveView.numbers[mVideoViewList.indexOf(videoView)+1]
            val params=videoView.layoutParams
            // On a 1080 px screen where dip2px(6f) gives 18, each tile is 270 - 18 = 252 px wide,
            // leaving room for four tiles per row.
            params.width=(context.getScreenWidth()/4f).toInt()-context.dip2px(6f)
            // Here number is the inherited property as left by the superclass constructor. Above
            // 14, tiles become square (252 x 252 in the example) instead of 252 x 336, so the rows
            // take less height.
            if(number>14){
                params.height=params.width
            }else{
                params.height=(params.width*4/3f).toInt()
            }
            // coach and local windows take the first two slots
            if(mVideoViewList.indexOf(videoView)+2>=number){
                // INVISIBLE rather than GONE keeps the hidden tiles' space in the layout, so the
                // visible tiles do not shift position.
                videoView.visibility=View.INVISIBLE
            }else{
                videoView.visibility=View.VISIBLE
            }
        }
    }

    /**
     * Same setup as the other constructors, for callers that pass the participant count directly.
     */
    constructor(context:Context,number:Int):super(context,number){
        var view=LayoutInflater.from(context).inflate(R.layout.view_student_live_view14,this)

        mCoachVideo=view.findViewById(R.id.live_window1) as LiveVideoView
        mCoachVideo.free=true
        mCoachVideo.number="教练"
        val params10=mCoachVideo.layoutParams
        params10.width=(context.getScreenWidth()/2f).toInt()-context.dip2px(2f)
        params10.height=(params10.width*4/3f).toInt()
        mLocalVideo=view.findViewById(R.id.live_window2) as LiveVideoView
        mLocalVideo.free=true
        mLocalVideo.uid=0
        mLocalVideo.name=""
        mLocalVideo.number= numbers[0]
        val params11=mLocalVideo.layoutParams
        params11.width=(context.getScreenWidth()/2f).toInt()-context.dip2px(2f)
        params11.height=(params11.width*4/3f).toInt()

        mVideoViewList.add(view.findViewById(R.id.live_window3) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window4) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window5) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window6) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window7) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window8) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window9) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window10) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window11) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window12) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window13) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window14) as LiveVideoView)
        for (videoView in this.mVideoViewList){
            videoView.free = true
            videoView.uid = 0
            videoView.name = "等待中..."
            // Tile slots 0 to 11 map to numbers indices 1 to 12, matching the first constructor.
            videoView.number= MultiLiveView.numbers[mVideoViewList.indexOf(videoView)+1]
            val params=videoView.layoutParams
            params.width=(context.getScreenWidth()/4f).toInt()-context.dip2px(6f)
            // this.number reads the inherited property, not the constructor parameter of the same
            // name; the two agree only if the superclass constructor stores its argument there.
            if(this.number>14){
                params.height=params.width
            }else{
                params.height=(params.width*4/3f).toInt()
            }
            // coach and local windows take the first two slots
            if(mVideoViewList.indexOf(videoView)+2>=this.number){
                videoView.visibility=View.INVISIBLE
            }else{
                videoView.visibility=View.VISIBLE
            }
        }
    }

    /**
     * Android calls this constructor when the view is declared in an XML layout; the attribute set
     * goes to the superclass and the body matches the first constructor.
     */
    constructor(context:Context,attributeSet:AttributeSet):super(context,attributeSet){
        var view=LayoutInflater.from(context).inflate(R.layout.view_student_live_view14,this)

        mCoachVideo=view.findViewById(R.id.live_window1) as LiveVideoView
        mCoachVideo.free=true
        mCoachVideo.number="教练"
        val params10=mCoachVideo.layoutParams
        params10.width=(context.getScreenWidth()/2f).toInt()-context.dip2px(2f)
        params10.height=(params10.width*4/3f).toInt()
        mLocalVideo=view.findViewById(R.id.live_window2) as LiveVideoView
        mLocalVideo.free=true
        mLocalVideo.uid=0
        mLocalVideo.name=""
        mLocalVideo.number= numbers[0]
        val params11=mLocalVideo.layoutParams
        params11.width=(context.getScreenWidth()/2f).toInt()-context.dip2px(2f)
        params11.height=(params11.width*4/3f).toInt()

        mVideoViewList.add(view.findViewById(R.id.live_window3) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window4) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window5) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window6) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window7) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window8) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window9) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window10) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window11) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window12) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window13) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window14) as LiveVideoView)
        for (videoView in this.mVideoViewList){
            videoView.free = true
            videoView.uid = 0
            videoView.name = "等待中..."
            videoView.number= MultiLiveView.numbers[mVideoViewList.indexOf(videoView)+1]
            val params=videoView.layoutParams
            params.width=(context.getScreenWidth()/4f).toInt()-context.dip2px(6f)
            // number comes only from the superclass here, since no count is passed in, so the
            // square-or-portrait choice depends on its value after super(context, attributeSet).
            if(number>14){
                params.height=params.width
            }else{
                params.height=(params.width*4/3f).toInt()
            }
            // coach and local windows take the first two slots
            if(mVideoViewList.indexOf(videoView)+2>=number){
                videoView.visibility=View.INVISIBLE
            }else{
                videoView.visibility=View.VISIBLE
            }
        }
    }

    /**
     * This is the variant that also takes a default style attribute, which it forwards to the
     * superclass; its body repeats the same window setup.
     */
    constructor(context:Context,attributeSet:AttributeSet,defStyleAttr:Int):super(context,attributeSet,defStyleAttr){
        var view=LayoutInflater.from(context).inflate(R.layout.view_student_live_view14,this)

        mCoachVideo=view.findViewById(R.id.live_window1) as LiveVideoView
        mCoachVideo.free=true
        mCoachVideo.number="教练"
        val params10=mCoachVideo.layoutParams
        params10.width=(context.getScreenWidth()/2f).toInt()-context.dip2px(2f)
        params10.height=(params10.width*4/3f).toInt()
        mLocalVideo=view.findViewById(R.id.live_window2) as LiveVideoView
        mLocalVideo.free=true
        mLocalVideo.uid=0
        mLocalVideo.name=""
        mLocalVideo.number= numbers[0]
        val params11=mLocalVideo.layoutParams
        params11.width=(context.getScreenWidth()/2f).toInt()-context.dip2px(2f)
        params11.height=(params11.width*4/3f).toInt()

        mVideoViewList.add(view.findViewById(R.id.live_window3) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window4) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window5) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window6) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window7) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window8) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window9) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window10) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window11) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window12) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window13) as LiveVideoView)
        mVideoViewList.add(view.findViewById(R.id.live_window14) as LiveVideoView)
        for (videoView in this.mVideoViewList){
            videoView.free = true
            videoView.uid = 0
            videoView.name = "等待中..."
            videoView.number= MultiLiveView.numbers[mVideoViewList.indexOf(videoView)+1]
            val params=videoView.layoutParams
            params.width=(context.getScreenWidth()/4f).toInt()-context.dip2px(6f)
            // Tiles switch from 4:3 to square above 14 participants, exactly as in the other
            // constructors.
            if(number>14){
                params.height=params.width
            }else{
                params.height=(params.width*4/3f).toInt()
            }
            // coach and local windows take the first two slots
            if(mVideoViewList.indexOf(videoView)+2>=number){
                videoView.visibility=View.INVISIBLE
            }else{
                videoView.visibility=View.VISIBLE
            }
        }
    }
}
