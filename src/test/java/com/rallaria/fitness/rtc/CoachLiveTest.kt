/*
 * Runs the coach side of a live class from start to end. Each test opens LiveCoachActivity through
 * MainActivity's call and LiveBeforeActivity's start button and count down. It then drives the
 * screen's controls, calls its engine callbacks directly and writes RTM channel attributes. A
 * second RTM client joins as another member, and attributes are read back with fresh clients;
 * every result callback must arrive before its call returns, because values are read straight
 * after. Opened controllers are destroyed before each new coach screen and after each test.
 */
package com.rallaria.fitness.rtc

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.rallaria.fitness.LiveStart
import com.rallaria.fitness.MainActivity
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.agora.EventHandler
import com.rallaria.fitness.rtc.agora.RtcAgora
import com.rallaria.fitness.rtc.api.LiveRoomRepository
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.coach.PortraitCoachLiveView14
import com.rallaria.fitness.rtc.widght.coach.PortraitCoachLiveView9
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtm.ChannelAttributeOptions
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMemberCount
import io.agora.rtm.RtmClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoachLiveTest {
    /**
     * Every coach controller opened by coach(); closeAll tears each one down in pause, stop,
     * destroy order.
     */
    private val opened = mutableListOf<ActivityController<LiveCoachActivity>>()

    /** Only one coach screen at a time, as on a phone: each one left open still gets the engine's events. */
    @After
    fun closeAll() = opened.onEach { it.pause().stop().destroy() }.clear()

    /** A coach course of status 2 with n booked students. */
    private fun detail(courseId: Int, users: Int, realStart: Long) = """{"coach":{"coachId":12,"uid":12,"nick":"c"},
        "course":{"courseId":$courseId,"courseName":"x","status":2,"startTime":1,"realStartTime":$realStart},
        "userList":[${(1..users).joinToString { "{\"uid\":${200 + it},\"nick\":\"u$it\"}" }}]}"""

    /** MainActivity's live call as coach, then LiveBeforeActivity's start button and count down. */
    private fun coach(courseId: Int, users: Int = 0, realStart: Long = 0): LiveCoachActivity {
        // Closes any earlier screen first, so only the new one is registered for engine events.
        closeAll()
        val main = LiveStart.main().get()
        // Identity 2 takes the coach path of LiveBeforeActivity with a course of status 2.
        val before = LiveStart.launch<LiveBeforeActivity>(
            LiveStart.open(main, LiveStart.call(2, detail(courseId, users, realStart), courseId = courseId))).get()
        before.findViewById<View>(R.id.btn_start_live).performClick()
        // Advances time through the count down before polling for the started activity.
        LiveStart.idleFor(4)
        // The start waits on a network request, so the next activity may appear only after
        // background work; peek leaves it queued for the launch below.
        LiveStart.waitFor { shadowOf(before).peekNextStartedActivity() != null }
        val c = LiveStart.launch<LiveCoachActivity>(shadowOf(before).nextStartedActivity)
        opened += c
        // The before screen finishes itself once it has started the coach screen.
        assertTrue(before.isFinishing)
        return c.get()
    }

    /** Another user of the RTM service, in the same channel. */
    private fun other(courseId: Int): Pair<RtmClient, RtmChannel> {
        // Logs in as uid 900, a user distinct from the coach's 101.
        val client = RtmClient.createInstance(null, "", null)
        client.login(null, "900", Ok())
        // A proxy listener that returns null from every method, so no listener methods need
        // writing.
        val listener = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(RtmChannelListener::class.java)) { _, _, _ -> null } as RtmChannelListener
        // Joining with Ok makes a failed join throw and fail the test.
        return client to client.createChannel("$courseId", listener).also { it.join(Ok()) }
    }

    private fun attribute(courseId: Int, key: String): String? {
        // Stays null when the key is not set, since firstOrNull then gives null.
        var value: String? = null
        RtmClient.createInstance(null, "", null).getChannelAttributesByKeys("$courseId", listOf(key),
            Ok { l: List<RtmChannelAttribute>? -> value = l!!.firstOrNull()?.value })
        return value
    }

    /**
     * Result callback that passes the success value to f and turns any failure into an
     * AssertionError thrown from inside the SDK call.
     */
    private class Ok<T>(val f: (T?) -> Unit = {}) : ResultCallback<T> {
        override fun onSuccess(p0: T?) = f(p0)
        override fun onFailure(p0: ErrorInfo?) = throw AssertionError(p0)
    }

    private fun icon(a: LiveCoachActivity, id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId
    private fun click(a: LiveCoachActivity, id: Int) = a.findViewById<View>(id).performClick().also { LiveStart.waitFor { true } }
    /**
     * A tile counts as shown when its container holds exactly one child view.
     */
    private fun shown(v: LiveVideoView) = v.findViewById<FrameLayout>(R.id.container).childCount == 1
    /**
     * Presses the positive button of the newest AlertDialog, so it must follow the click that
     * opened that dialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        LiveStart.waitFor { true }
    }

    @Test
    fun startFromMainJoinsWithLocalVideoTimerAndPushToPushUrl() {
        // Collects the URL of each RTMP streaming state change reported while the screen opens.
        val urls = mutableListOf<String?>()
        val h = object : EventHandler {
            override fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int) { urls += url }
            override fun onUserJoined(uid: Int, elapsed: Int) {}
            override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}
            override fun onUserOffline(uid: Int, reason: Int) {}
            override fun onUserMuteVideo(uid: Int, muted: Boolean) {}
            override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {}
        }
        // The handler is registered only while the screen opens, so the one URL seen is the push
        // begun on joining.
        RtcAgora.mInstance.addHandle(h)
        // A real start 65 s ago makes the timer read about 01:05, hence the check for the 01:0
        // prefix.
        val a = coach(31, realStart = System.currentTimeMillis() - 65_000)
        RtcAgora.mInstance.removeHandle(h)
        // the local tile holds the coach's video
        val local = a.mLiveView.mLocalVideo
        assertEquals(101, local.uid)
        // The local tile holds uid 101 and is marked taken.
        assertFalse(local.free)
        assertTrue(shown(local))
        assertEquals(listOf<String?>("rtmp://push.live.example/app/31"), urls)
        // the timer counts from the course's real start
        val status = a.findViewById<TextView>(R.id.tv_status)
        LiveStart.waitFor { status.text.startsWith("01:0") }
        // the start-live API made the course live: starting it again is refused
        val e = runCatching { runBlocking { LiveRoomRepository().startOrCloseLive("31", 1, 31) } }.exceptionOrNull()
        assertEquals("20002", (e as com.rallaria.fitness.utils.ServiceException).ret)
    }

    @Test
    fun memberCountFollowsTheRtmChannel() {
        val a = coach(32)
        val count = a.findViewById<TextView>(R.id.tv_viewer_number)
        // The coach alone makes a count of 1.
        assertEquals("1人", count.text.toString())
        // The other client's join raises the count to 2, and its leave brings it back to 1.
        val (_, ch) = other(32)
        LiveStart.waitFor { count.text.toString() == "2人" }
        ch.leave(null)
        LiveStart.waitFor { count.text.toString() == "1人" }
    }

    @Test
    fun layoutIsChosenAndSizedByBookedCount() {
        // Tile sizes are derived from the screen width in pixels.
        val w = RuntimeEnvironment.getApplication().resources.displayMetrics.widthPixels
        // Eight booked students select the nine-tile layout: the coach plus 8 remote tiles, all
        // visible.
        val nine = coach(33, users = 8).mLiveView
        assertTrue(nine is PortraitCoachLiveView9)
        assertTrue(nine.mVideoViewList.all { it.visibility == View.VISIBLE })
        (listOf(nine.mLocalVideo) + nine.mVideoViewList).forEach {
            assertEquals(w / 3, it.layoutParams.width)
            assertEquals((w / 3 * 4F / 3).toInt(), it.layoutParams.height)
        }
        val four = coach(44, users = 4).mLiveView
        // With 4 students there are still 8 remote tiles; the first 4 are visible and the rest
        // INVISIBLE, so they keep their space in the layout.
        assertEquals(List(4) { View.VISIBLE } + List(4) { View.INVISIBLE }, four.mVideoViewList.map { it.visibility })
        // Nine students switch to the fourteen-tile layout: 13 remote tiles, of which the first 9
        // are visible.
        val fourteen = coach(34, users = 9).mLiveView
        assertTrue(fourteen is PortraitCoachLiveView14)
        assertEquals(List(9) { View.VISIBLE } + List(4) { View.INVISIBLE }, fourteen.mVideoViewList.map { it.visibility })
        assertEquals(w / 3, fourteen.mLocalVideo.layoutParams.width)
        // The first five remote tiles are a third of the width and the last eight a quarter; a
        // quarter tile at w = 1080 is 270 wide and 360 high.
        assertEquals(List(5) { w / 3 } + List(8) { w / 4 }, fourteen.mVideoViewList.map { it.layoutParams.width })
        assertEquals((w / 4 * 4F / 3).toInt(), fourteen.mVideoViewList[12].layoutParams.height)
    }

    @Test
    fun landscapeTilesShrinkToFitThreeRows() {
        // The +land qualifier turns the emulated display to landscape before the screen opens, so
        // tile sizing goes by height.
        RuntimeEnvironment.setQualifiers("+land")
        val h = RuntimeEnvironment.getApplication().resources.displayMetrics.heightPixels
        val tile = coach(35).mLiveView.mLocalVideo.layoutParams
        // Three rows share the height: each tile is h/3 high and 4:3 wide, so h = 1080 gives 360
        // high and 480 wide.
        assertEquals(h / 3, tile.height)
        assertEquals((h / 3 * 4F / 3).toInt(), tile.width)
    }

    @Test
    fun remoteUsersTakeFreeTilesAndFreeThemOnLeaving() {
        val a = coach(36, users = 3)
        val tiles = a.mLiveView.mVideoViewList
        // Joins fill free tiles in order: 301 and 302 take tiles 0 and 1, and tile 2 keeps uid 0.
        a.onUserJoined(301, 0); a.onUserJoined(302, 0)
        LiveStart.waitFor { true }
        assertEquals(listOf(301, 302, 0), tiles.take(3).map { it.uid })
        assertTrue(shown(tiles[0]) && shown(tiles[1]) && !tiles[1].free)
        // Muting 302's video shows the camera cover on its tile; 301 going offline frees tile 0,
        // sets its uid to 0 and empties its container.
        a.onUserMuteVideo(302, true)
        a.onUserOffline(301, 0)
        LiveStart.waitFor { true }
        assertTrue(tiles[1].findViewById<View>(R.id.cover_camera).visibility == View.VISIBLE)
        assertTrue(tiles[0].free && tiles[0].uid == 0 && !shown(tiles[0]))
        // The next join takes the first free tile, which is tile 0 again and not the unused tile
        // 2.
        a.onUserJoined(303, 0)
        LiveStart.waitFor { true }
        assertEquals(303, tiles[0].uid)
    }

    @Test
    fun muteAllWritesTheChannelAttributeAndTurnsTheIcon() {
        val a = coach(37)
        // Each mute click writes all_mute to the channel, 1 for muting everyone and 0 for undoing
        // it, and swaps the icon to match.
        click(a, R.id.iv_mute)
        assertEquals("1", attribute(37, "all_mute"))
        assertEquals(R.mipmap.ic_live_mute_close, icon(a, R.id.iv_mute))
        click(a, R.id.iv_mute)
        assertEquals("0", attribute(37, "all_mute"))
        assertEquals(R.mipmap.ic_live_mute_open, icon(a, R.id.iv_mute))
    }

    @Test
    fun channelAttributesRuleTheScreen() {
        // all_mute already set in the channel is read on joining; only status "4" ends the screen
        val c = RtmClient.createInstance(null, "", null)
        fun put(key: String, value: String) = c.addOrUpdateChannelAttributes("38",
            listOf(RtmChannelAttribute().also { it.key = key; it.value = value }),
            ChannelAttributeOptions().also { it.enableNotificationToChannelMembers = true }, Ok())
        // Written before coach(38) opens the screen, so muteAll can only come from the attributes
        // read on joining.
        put("all_mute", "1")
        val a = coach(38)
        assertTrue(a.mLive.muteAll)
        assertEquals(R.mipmap.ic_live_mute_close, icon(a, R.id.iv_mute))
        // Status 3 leaves the screen open; status 4 finishes it and copies the status into the
        // course detail.
        put("status", "3")
        LiveStart.waitFor { true }
        assertFalse(a.isFinishing)
        put("status", "4")
        LiveStart.waitFor { a.isFinishing }
        assertEquals(4, a.mLive.liveDetail!!.course!!.status)
    }

    @Test
    fun controlsToggleVoiceCameraSwitchOrientationAndSettings() {
        val a = coach(39)
        val live = a.mLive
        // Each control flips one field of mLive and its icon, and a second click restores the
        // first state.
        click(a, R.id.iv_voice_switch)
        assertFalse(live.openVoice)
        assertEquals(R.mipmap.ic_live_voice_close, icon(a, R.id.iv_voice_switch))
        click(a, R.id.iv_voice_switch)
        assertEquals(R.mipmap.ic_live_voice_open, icon(a, R.id.iv_voice_switch))
        val cover = a.mLiveView.mLocalVideo.findViewById<View>(R.id.cover_camera)
        click(a, R.id.iv_camera)
        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals(R.mipmap.ico_live_setup_camera_sel, icon(a, R.id.iv_camera))
        click(a, R.id.iv_camera)
        assertEquals(View.GONE, cover.visibility)
        click(a, R.id.iv_camera_switch)
        // The camera direction goes to 2 on the first switch and back to 1 on the second.
        assertEquals(2, live.cameraDirection)
        assertEquals(R.mipmap.ic_live_camera_queen, icon(a, R.id.iv_camera_switch))
        click(a, R.id.iv_camera_switch)
        assertEquals(1, live.cameraDirection)
        val panel = a.findViewById<View>(R.id.layout_setting)
        // The settings panel is shown by btn_setting and hidden again by btn_back.
        click(a, R.id.btn_setting)
        assertEquals(View.VISIBLE, panel.visibility)
        click(a, R.id.iv_screen_direction)
        // 0 and 1 are ActivityInfo's SCREEN_ORIENTATION_LANDSCAPE and SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(0, a.requestedOrientation)
        assertEquals(R.mipmap.ico_live_screen_horizontal, icon(a, R.id.iv_screen_direction))
        click(a, R.id.iv_screen_direction)
        assertEquals(1, a.requestedOrientation)
        click(a, R.id.btn_back)
        assertEquals(View.GONE, panel.visibility)
    }

    /**
     * Sends a down and then an up at (5, 5), both stamped with the current uptime, letting work
     * run after each; in the tests below this closes the magnify view.
     */
    private fun tapToClose(v: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 5f, 5f, 0))
        LiveStart.waitFor { true }
    }

    @Test
    fun tappingTheCoachTileMagnifiesItAloneAndAnEmptyTileToasts() {
        val a = coach(40, users = 2)
        val local = a.mLiveView.mLocalVideo
        // Tile 0 has no user yet, so clicking it only toasts.
        a.mLiveView.mVideoViewList[0].performClick()
        assertEquals("该用户还未进入直播间", ShadowToast.getTextOfLatestToast())
        // Clicking the coach's own tile opens the magnify view with uid 101 alone and takes the
        // video out of the tile; closing puts it back.
        local.performClick()
        LiveStart.waitFor { true }
        val magnify = a.findViewById<com.rallaria.fitness.rtc.widght.VideoMagnifyView>(R.id.video_magnify_view)
        assertEquals(View.VISIBLE, magnify.visibility)
        assertEquals(listOf(101), magnify.mData.map { it.uid })
        assertFalse(shown(local))
        tapToClose(magnify)
        assertEquals(View.GONE, magnify.visibility)
        assertTrue(shown(local))
    }

    @Test
    fun tappingARemoteTileMagnifiesItFirstAndClosingGivesTheSurfacesBack() {
        val a = coach(41, users = 4)
        val tiles = a.mLiveView.mVideoViewList
        // After 301, 302 and 303 join and 303 leaves, tiles 0 and 1 hold users and tile 2 is free.
        listOf(301, 302, 303).forEach { a.onUserJoined(it, 0) }
        a.onUserOffline(303, 0)
        LiveStart.waitFor { true }
        tiles[1].performClick()
        LiveStart.waitFor { true }
        val magnify = a.findViewById<com.rallaria.fitness.rtc.widght.VideoMagnifyView>(R.id.video_magnify_view)
        // The clicked user 302 comes first, then the other user, then six entries of uid 0: eight
        // entries in all.
        assertEquals(listOf(302, 301) + List(6) { 0 }, magnify.mData.map { it.uid })
        assertEquals(101, magnify.localVideoParam!!.uid)
        // The coach's local surface moves into the magnify view's container_other, so no tile
        // shows video while it is open.
        assertEquals(a.mLiveView.mLocalVideo.surfaceView!!.parent, magnify.findViewById(R.id.container_other))
        assertTrue(tiles.none { shown(it) })
        tapToClose(magnify)
        assertTrue(shown(a.mLiveView.mLocalVideo))
        // the two users get their video back; the tile 303 left stays empty
        assertEquals(listOf(true, true, false), tiles.take(3).map { shown(it) })
    }

    @Test
    fun closeAsksThenLeavesTheChannelsAndFinishes() {
        val a = coach(42)
        // The close click only opens a dialog; confirming it finishes the screen and leaves the
        // RTM channel, so a fresh client counts 0 members.
        click(a, R.id.view_close)
        assertFalse(a.isFinishing)
        confirm()
        assertTrue(a.isFinishing)
        var members = -1
        RtmClient.createInstance(null, "", null).getChannelMemberCount(listOf("42"),
            Ok { l: List<RtmChannelMemberCount>? -> members = l!![0].memberCount })
        assertEquals(0, members)
    }

    @Test
    fun endOfClassAsksThenClosesTheCourseWritesStatus4AndFinishes() {
        val a = coach(43)
        // Cleared first, so the check below sees only the link set by this end of class.
        MainActivity.JUMP_URL = null
        click(a, R.id.btn_live_stop)
        assertFalse(a.isFinishing)
        confirm()
        LiveStart.waitFor { a.isFinishing }
        // The link carries the course id and an elapsedTime whose value is not checked.
        assertTrue(MainActivity.JUMP_URL!!.startsWith("exampleapp://www.app.example/liveEnd?courseId=43&elapsedTime="))
        assertEquals("4", attribute(43, "status"))
        // the end-live API closed the course, so it can be started again
        assertEquals("live", runBlocking { LiveRoomRepository().startOrCloseLive("43", 1, 43) })
    }
}
