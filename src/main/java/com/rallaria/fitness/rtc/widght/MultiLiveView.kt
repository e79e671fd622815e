/*
 * Abstract base for layouts that arrange `LiveVideoView` tiles. Subclasses must assign
 * `mLocalVideo` and `mCoachVideo` and fill `mVideoViewList`. `number` is set only by the
 * two-argument constructor and is 0 otherwise. `getVideoViewListUsers` snapshots each tile's
 * state, in list order, into new `LiveUser` objects.
 */
package com.rallaria.fitness.rtc.widght

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.rallaria.fitness.rtc.config.LiveUser
import com.rallaria.fitness.utils.getScreenHeight

abstract class MultiLiveView : LinearLayout {

    companion object {
        /**
         * Seventeen zero-padded seat labels, "01" to "17".
         */
        val numbers = listOf(
            "01",
            "02",
            "03",
            "04",
            "05",
            "06",
            "07",
            "08",
            "09",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17"
        )
    }

    protected var number = 0

    lateinit var mLocalVideo: LiveVideoView
    lateinit var mCoachVideo: LiveVideoView

    var mVideoViewList: MutableList<LiveVideoView> = mutableListOf()

    constructor(context: Context?, number: Int) : super(context) {
        this.number = number
    }

    constructor(context: Context?) : super(context) {

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    fun isExceedScreen(totalHeight: Int): Boolean {
        // The comparison is strict, so a height equal to the screen height still counts as
        // fitting.
        return totalHeight > context.getScreenHeight()
    }

    fun setCurrentUid(uid: Int) {
        // Throws if a subclass has not yet assigned `mLocalVideo`.
        mLocalVideo.uid = uid
    }

    fun getVideoViewListUsers(): ArrayList<LiveUser> {
        val users = arrayListOf<LiveUser>()
        mVideoViewList.forEach {
            users.add(LiveUser(it.uid, it.name, it.free, it.muteVideo, it.muteVoice))
        }
        return users
    }
}
