package com.rallaria.fitness.rtc.widght.video

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Plays one stream path through an IjkMediaPlayer and hands the player's callbacks to the
 * VideoListener.
 */
class VideoPlayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var mPath = ""
    private var mVideoListener: VideoListener? = null
    private var mMediaPlayer: IjkMediaPlayer? = null

    fun setVideoListener(listener: VideoListener) {
        mVideoListener = listener
    }

    fun setPath(path: String) {
        mPath = path
    }

    // Opens the path and prepares it; a path that can't be opened throws here. onPrepared follows
    // later on the main thread.
    fun load() {
        val player = IjkMediaPlayer()
        player.setDataSource(mPath)
        player.setOnPreparedListener(mVideoListener)
        mMediaPlayer = player
        player.prepareAsync()
    }

    fun start() {
        mMediaPlayer?.start()
    }

    // The player stops when the view leaves the window, e.g. when the screen finishes.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mMediaPlayer?.stop()
    }
}
