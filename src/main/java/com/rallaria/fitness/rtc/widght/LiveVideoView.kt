/*
 * A single video tile: a white layout with a cover, a title, a seat label and a camera-off cover.
 * `uid`, `name`, `free` and the mute flags record who holds the tile, and `MultiLiveView` copies
 * them into `LiveUser`. The caller sets `surfaceView` and `name`, then `addSurfaceView` shows the
 * video and the name. `removeSurfaceView` restores the waiting state but leaves `surfaceView` and
 * the fields as they were.
 */
package com.rallaria.fitness.rtc.widght

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.RelativeLayout
import com.rallaria.fitness.R
import kotlinx.android.synthetic.main.live_video_view.view.*

class LiveVideoView : RelativeLayout {
    var surfaceView: SurfaceView? = null
    var uid = 0
    var free = true
    var name = ""
    var muteVideo = false
    var muteVoice = false

    // Setter forms for the callers that set these in the Java style.
    @JvmName("changeFree") fun setFree(free: Boolean) { this.free = free }
    // The `JvmName` renames avoid a JVM clash with the setters Kotlin already generates for these
    // properties, so Java sees them as `changeFree`, `changeUid` and `changeName`.
    @JvmName("changeUid") fun setUid(uid: Int) { this.uid = uid }
    @JvmName("changeName") fun setName(name: String) { this.name = name }

    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(context).inflate(R.layout.live_video_view, this)
        tv_title.text = "等待中..."
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(context).inflate(R.layout.live_video_view, this)
        tv_title.text = "等待中..."
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(context).inflate(R.layout.live_video_view, this)
        tv_title.text = "等待中..."
    }

    fun addSurfaceView() {
        // Without a surface, nothing changes: the cover and waiting title stay.
        if (surfaceView == null) {
            return
        }
        // Adds only into an empty container, so repeated calls don't add the surface twice. If
        // another view is already there, it stays and the cover is still hidden.
        if (container.childCount <= 0) {
            container.addView(surfaceView)
        }
        cover.visibility = View.GONE
        tv_title.text = name
    }

    fun removeSurfaceView() {
        container.removeAllViews()
        tv_title.text = "等待中..."
        cover.visibility = View.VISIBLE
    }

    // The seat label; Kotlin callers use both number = and setNumber(...).
    var number = ""
        set(value) { field = value; setNumber(value) }

    // Updates only the label. A direct call leaves the `number` property unchanged.
    @JvmName("changeNumber") fun setNumber(name: String) {
        tv_live_number.text = name
    }

    fun setCameraState(muted: Boolean) {
        muteVideo = muted
        // The flag and the camera-off cover always change together.
        cover_camera.visibility = if (muted) VISIBLE else GONE
    }

    fun setVoiceState(muted: Boolean) {
        // Only records the state; nothing on screen changes.
        muteVoice = muted
    }
}
