/*
 * Opens LiveAudienceActivity the way MainActivity does for an audience call and checks its effects
 * on the RTM channel, the video player and the presence record StandInServer keeps. The test uses
 * its own RtmClient to count channel members and to write the status attribute a coach would
 * write. It reads private fields by reflection to see the player's path and media player. One test
 * takes a viewer through joining, turning the screen, the class ending and the close button; the
 * other opens an address that cannot play.
 */
package com.rallaria.fitness.rtc

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rallaria.fitness.LiveStart
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.widght.CommentView
import com.rallaria.fitness.rtc.widght.video.VideoPlayer
import com.rallaria.fitness.standin.StandInServer
import io.agora.rtm.ChannelAttributeOptions
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelMemberCount
import io.agora.rtm.RtmClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.danmaku.ijk.media.player.IjkMediaPlayer

@RunWith(RobolectricTestRunner::class)
class AudienceLiveTest {
    /**
     * The test's own RTM client, used to count members and write channel attributes; its callbacks
     * are read straight after each call returns, so they must arrive before it does.
     */
    private val rtm = RtmClient.createInstance(null, "", null)

    private fun audience(courseId: Int, pullUrl: String = "rtmp://pull.live.example/app/$courseId"): LiveAudienceActivity {
        val main = LiveStart.main().get()
        // Identity 0 makes this an audience call, as the mLive.identity check confirms; pullUrl is
        // added to the call map after it is built.
        val call = LiveStart.call(0, LiveStart.detail(courseId), courseId = courseId).apply { put("pullUrl", pullUrl) }
        return LiveStart.launch<LiveAudienceActivity>(LiveStart.open(main, call)).get()
    }

    /**
     * Reads a private field declared on the value's own class; a field declared only on a
     * superclass throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** The uids the backend stand-in holds as in the course: null until an entry or exit is reported. */
    private fun present(courseId: Int): Set<*>? {
        // Reaches the private static HOSTS map, then the live API host's present map, which is
        // keyed by the course id as a string.
        val hosts = StandInServer::class.java.getDeclaredField("HOSTS").apply { isAccessible = true }.get(null) as Map<*, *>
        return (hosts["live-api.service.example"]!!.field("present") as Map<*, *>)["$courseId"] as Set<*>?
    }

    private fun members(courseId: Int): Int {
        // Starts at -1 so a missing or failed answer shows as a mismatch and not as a member
        // count.
        var n = -1
        rtm.getChannelMemberCount(listOf("$courseId"), object : ResultCallback<List<RtmChannelMemberCount>> {
            override fun onSuccess(r: List<RtmChannelMemberCount>) { n = r[0].memberCount }
            override fun onFailure(e: ErrorInfo?) {}
        })
        return n
    }

    private fun comments(a: LiveAudienceActivity) = a.commentView.mData

    @Test
    fun audienceJoinsWatchesTurnsAndLeaves() {
        val a = audience(51)
        assertEquals(0, a.mLive.identity)
        // The activity joined the RTM channel named after the course id, so the count is 1.
        assertEquals(1, members(51))
        // Joining posts one entry comment carrying the user's nick.
        assertEquals(listOf(CommentView.Comment("nick-101", "加入了房间", 1)), comments(a))
        val player = a.findViewById<VideoPlayer>(R.id.video_player)
        assertEquals("rtmp://pull.live.example/app/51", player.field("mPath"))
        assertTrue((player.field("mMediaPlayer") as IjkMediaPlayer).isPlaying)
        assertEquals("coach-nick", a.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("liandao", a.findViewById<TextView>(R.id.tv_title).text.toString())
        val turn = a.findViewById<ImageView>(R.id.iv_screen_direction)
        // Each click flips the orientation: the first asks for landscape and shows the horizontal
        // icon, the second goes back to portrait.
        for ((o, icon) in listOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE to R.mipmap.ico_live_screen_horizontal,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT to R.mipmap.ico_live_screen_vertical)) {
            turn.performClick()
            assertEquals(o, a.requestedOrientation)
            assertEquals(icon, shadowOf(turn.drawable).createdFromResId)
        }
        // the coach ends the class: status 4 on the channel
        val status = RtmChannelAttribute().apply { key = "status"; value = "4" }
        // Notifying members is what delivers the change to the activity's channel listener.
        val notify = ChannelAttributeOptions().apply { enableNotificationToChannelMembers = true }
        rtm.addOrUpdateChannelAttributes("51", listOf(status), notify, object : ResultCallback<Void> {
            override fun onSuccess(r: Void?) {}
            override fun onFailure(e: ErrorInfo?) {}
        })
        // After status 4 the activity has left the channel, and the course status mirrors the
        // attribute.
        assertEquals(0, members(51))
        assertEquals(4, a.mLive.liveDetail!!.course!!.status)
        // Presence is reported asynchronously; the set for 51 ends empty, not null, because the
        // entry was reported before.
        LiveStart.waitFor { present(51) == emptySet<Any>() }

        val b = audience(52)
        assertEquals(1, members(52))
        // The close view is the other way out: finishing also leaves the channel.
        b.findViewById<View>(R.id.view_close).performClick()
        assertTrue(b.isFinishing)
        assertEquals(0, members(52))
        LiveStart.waitFor { present(52) == emptySet<Any>() }
    }

    @Test
    fun streamThatCannotOpenToastsAndScreenStays() {
        // An address that is no stream makes the player fail to open.
        val a = audience(53, "no stream here")
        // The failure only toasts: the activity stays open, stays in the channel and keeps just
        // its entry comment.
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        assertEquals(1, members(53))
        assertEquals(1, comments(a).size)
    }
}
