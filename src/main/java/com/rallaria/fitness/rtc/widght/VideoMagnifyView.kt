/*
 * Shows remote video streams one per page in a ViewPager2, with the local user's SurfaceView laid
 * over them in a separate container. setRTCHandler must run before paging, because it attaches the
 * adapter and registers the page callback. That callback unmutes audio and requests the large
 * stream only for the selected page, and mutes all other pages. setData and addVideoParam fill
 * mData, which the inner adapter reads directly. A quick tap calls close, which hides the view,
 * detaches the surfaces and notifies the listener.
 */
package com.rallaria.fitness.rtc.widght

import android.content.Context
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.handler.RtcLiveHandler

import kotlin.math.abs

class VideoMagnifyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Shared with the inner adapter, so an index into this list is also a page position.
     */
    var mData = mutableListOf<VideoParam>()

    /**
     * Set only by setRTCHandler; the page callback that reads it exists only after that call.
     */
    lateinit var mLiveStrategy: RtcLiveHandler

    var localVideoParam: VideoParam? = null

    private var mAdapter: VideoMagnifyAdapter = VideoMagnifyAdapter()

    /**
     * Movement in pixels below which a touch still counts as a tap rather than a swipe.
     */
    var touchSlop = 0

    var x1 = 0f
    var x2 = 0f
    var y1 = 0f
    var y2 = 0f
    var downTime: Long = 0

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop


        // inflate view
        LayoutInflater.from(context).inflate(R.layout.view_video_magnify_view, this)

        // Starts hidden, and close hides it again, so making it visible is left to the caller.
        visibility = View.GONE

        findViewById<FrameLayout>(R.id.container_other).setOnClickListener {
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            x1 = ev.x
            y1 = ev.y
            downTime = System.currentTimeMillis()
        } else if (ev.action == MotionEvent.ACTION_UP) {
            x2 = ev.x
            y2 = ev.y
            val deltaX = abs(x2 - x1)
            val deltaY = abs(y2 - y1)
            // For example, with a slop of 8, a touch that goes down at (100,200) and up at
            // (104,203) within 500 ms closes the view. The event is consumed, so children never
            // receive the UP. A 20 px drag or a one-second hold falls through to the pager.
            if (deltaX < touchSlop && deltaY < touchSlop && System.currentTimeMillis() - downTime < 1000) {
                close()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setRTCHandler(liveStrategy: RtcLiveHandler) {
        mLiveStrategy = liveStrategy

        findViewById<ViewPager2>(R.id.viewPager2).adapter = mAdapter

        findViewById<ViewPager2>(R.id.viewPager2).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mData.forEach {
                    // Each entry's page index is looked up so that only the entry at the selected
                    // position is unmuted.
                    val index = mData.indexOf(it)
                    if (index == position) {

                        mLiveStrategy.muteRemoteAudioStream(it.uid, false)

                        // 设置为大流
                        mLiveStrategy.setRemoteVideoStreamType(it.uid, 0)
                    } else {
                        mLiveStrategy.muteRemoteAudioStream(it.uid, true)
                    }
                }
            }
        })

        mAdapter.notifyDataSetChanged()
    }

    fun setData(data: List<VideoParam>, localVideoParam: VideoParam?) {
        mData.clear()
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()

        // The list is refreshed before the local overlay is rebuilt from this parameter.
        this.localVideoParam = localVideoParam

        /* 显示用户视频 */
        findViewById<FrameLayout>(R.id.container_other).removeAllViews()
        // The overlay is shown only when a local surface exists and its video is not muted.
        // Otherwise the container is hidden.
        if (this.localVideoParam != null && this.localVideoParam?.surfaceView != null && this.localVideoParam?.muteVideo == false) {
            findViewById<FrameLayout>(R.id.container_other).visibility = View.VISIBLE
            // Drawing on top with a transparent format keeps the local surface visible above the
            // pager's own surfaces.
            this.localVideoParam?.surfaceView?.setZOrderOnTop(true)
            this.localVideoParam?.surfaceView?.holder?.setFormat(
                PixelFormat.TRANSPARENT
            )
            findViewById<FrameLayout>(R.id.container_other).addView(
                this.localVideoParam?.surfaceView ?: null
            )
        } else {
            findViewById<FrameLayout>(R.id.container_other).visibility = View.GONE
        }
    }

    fun addVideoParam(param: VideoParam) {
        mData.add(param)
        // Appends at the end and redraws every page.
        findViewById<ViewPager2>(R.id.viewPager2).adapter?.notifyDataSetChanged()
    }

    fun close() {
        visibility = View.GONE

        mData.forEach {
            if (it.surfaceView != null) {
                // A view can have only one parent, so each surface is pulled out of its holder
                // before it can be shown elsewhere. This clears every child of that parent.
                it.surfaceView?.parent?.let {
                    (it as ViewGroup).removeAllViews()
                }
            }
        }
        findViewById<FrameLayout>(R.id.container_other).removeAllViews()

        // Called only after cleanup, so the listener sees the view already hidden.
        mOnVisibilityListener?.onVisibility()
    }

    var mOnVisibilityListener: OnVisibilityListener? = null

    fun setOnVisibilityListener(onVisibilityListener: OnVisibilityListener) {
        mOnVisibilityListener = onVisibilityListener
    }

    interface OnVisibilityListener {
        fun onVisibility()
    }

    /**
     * A null surfaceView leaves the page without video.
     */
    data class VideoParam(
        var uid: Int,
        var name: String,
        var muteVideo: Boolean,
        var muteVoice: Boolean,
        var surfaceView: SurfaceView?
    )

    inner class VideoMagnifyAdapter : RecyclerView.Adapter<VideoMagnifyAdapter.VideoMagnifyVH>() {

        inner class VideoMagnifyVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoMagnifyVH {
            return VideoMagnifyVH(LayoutInflater.from(context).inflate(R.layout.item_video_magnify, parent, false))
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onBindViewHolder(holder: VideoMagnifyVH, position: Int) {
            // Hands this page's surface to the item view, which does the attaching.
            holder.itemView.findViewById<LiveCoachStudentMagnifyView>(R.id.liveCoachStudentMagnifyView).show(mData[position].surfaceView)
        }
    }
}
