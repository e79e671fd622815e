/*
 * These Robolectric tests drive LiveStudentActivity as a student would reach it, going from
 * MainActivity's live call through LiveBeforeActivity's start button to the live screen. Tests
 * then call the screen's engine callbacks directly, click its buttons, or have other RTM clients
 * write channel attributes and join the course's channel. The Engine shadow records media calls in
 * one companion list that lives across tests, so tests either clear it first or read only its last
 * entry. Every screen built goes into opened and is destroyed after the test. Entry and exit
 * reports are checked through the live host's count of users present in the course.
 */
package com.rallaria.fitness.rtc

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.rallaria.fitness.LiveStart
import com.rallaria.fitness.MainActivity
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.agora.RtmAgora
import com.rallaria.fitness.rtc.api.LiveApi
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.config.RtmEventHandle
import com.rallaria.fitness.rtc.config.User
import com.rallaria.fitness.rtc.handler.RtmLiveHandle
import com.rallaria.fitness.rtc.widght.LiveVideoView
import com.rallaria.fitness.rtc.widght.MultiLiveView
import com.rallaria.fitness.rtc.widght.VideoMagnifyView
import com.rallaria.fitness.utils.network.createRetrofit
import io.agora.rtc.RtcEngine
import io.agora.rtm.ChannelAttributeOptions
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMemberCount
import io.agora.rtm.RtmClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/**
 * Registering Engine here replaces those four RtcEngine methods for every test in the class, while
 * the rest of RtcEngine keeps its own behaviour.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StudentLiveTest.Engine::class])
class StudentLiveTest {

    /** Notes what the app asks of the RTC engine's media (the stand-in keeps no media state). */
    @Implements(RtcEngine::class)
    class Engine {
        /**
         * The list lives in the companion and destroyScreens never clears it, so entries from
         * earlier tests and earlier setups stay unless a test clears it.
         */
        companion object { val calls = mutableListOf<String>() }
        /**
         * Each entry is a short name plus the argument, so enableLocalAudio(false) becomes "audio
         * false", the exact string the tests compare against.
         */
        @Implementation fun enableLocalAudio(on: Boolean) { calls += "audio $on" }
        @Implementation fun muteLocalVideoStream(muted: Boolean) { calls += "video $muted" }
        @Implementation fun muteAllRemoteVideoStreams(muted: Boolean) { calls += "remote $muted" }
        @Implementation fun switchCamera() { calls += "switch" }
    }

    /**
     * This holds every controller screen() builds, including ones a test destroyed itself, which
     * is why destroyScreens checks isDestroyed before destroying.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    // Screens left alive would keep getting engine events from the next screen's join.
    @After fun destroyScreens() = opened.forEach { if (!it.get().isDestroyed) it.destroy() }

    /**
     * The controller is recorded before setup() takes the activity to resumed and visible, so even
     * a screen under test at failure time gets cleaned up.
     */
    private fun screen(intent: Intent) = Robolectric.buildActivity(LiveStudentActivity::class.java, intent).also { opened += it }.setup()

    /** MainActivity's live call as a student (uid 101, coach uid 12), LiveBeforeActivity's start and count-down, the live screen. */
    private fun student(course: Int, users: Int = 0): ActivityController<LiveStudentActivity> {
        // With users = 3 this gives {"uid":301},{"uid":302},{"uid":303}, which replaces every "[]"
        // in the course detail JSON; users = 0 leaves "[]" as it was.
        val list = (1..users).joinToString(",") { """{"uid":${300 + it}}""" }
        val main = LiveStart.main().get()
        val call = LiveStart.call(1, LiveStart.detail(course).replace("[]", "[$list]"), courseId = course)
        val before = LiveStart.launch<LiveBeforeActivity>(LiveStart.open(main, call)).get()
        before.findViewById<View>(R.id.btn_start_live).performClick()
        LiveStart.idleFor(4)
        // nextStartedActivity consumes the intent the before screen started, and the live screen
        // is built from that intent.
        LiveStart.waitFor { shadowOf(before).peekNextStartedActivity() != null }
        return screen(shadowOf(before).nextStartedActivity)
    }

    /**
     * Failures are dropped, so a failed call leaves the caller's variable as it was, for example
     * members() then returns -1.
     */
    private fun <T> cb(f: (T?) -> Unit = {}) = object : ResultCallback<T> {
        override fun onSuccess(r: T?) = f(r)
        override fun onFailure(e: ErrorInfo?) {}
    }

    /** A listener of interface T that notes each call's name. */
    private inline fun <reified T> ear(calls: MutableList<String>) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> calls += m.name; null } as T

    /** The coach's app writing a channel attribute for its members, as CoachLiveHandler does. */
    private fun coachWrites(course: Int, key: String, value: String) {
        // The coach's side is built from RtmClient with login "12", the coach uid student() sets
        // up.
        val attr = RtmChannelAttribute().also { it.key = key; it.value = value }
        // Notification is switched on so members already in the channel hear the change; a student
        // joining later reads the stored attribute instead.
        val options = ChannelAttributeOptions().also { it.enableNotificationToChannelMembers = true }
        RtmClient.createInstance(null, "", null).apply { login(null, "12", cb()) }
            .addOrUpdateChannelAttributes("$course", listOf(attr), options, cb())
        // Idling the main looper lets the live screen handle the attribute update before the
        // caller asserts on the voice button or the jump URL.
        ShadowLooper.idleMainLooper()
    }

    /** Another user's app joining the course's RTM channel. */
    private fun member(course: Int, id: String): RtmChannel =
        RtmClient.createInstance(null, "", null).apply { login(null, id, cb()) }
            .createChannel("$course", ear<RtmChannelListener>(mutableListOf()))!!.apply { join(cb()) }

    private fun members(course: Int): Int {
        var n = -1
        // The count is read right after the call returns, so this relies on the callback having
        // run by then; a student alone in the course gives 1, and 0 after leaving.
        RtmAgora.mInstance.mRtmClient.getChannelMemberCount(listOf("$course"), cb<List<RtmChannelMemberCount>> { n = it!![0].memberCount })
        return n
    }

    /** Users the backend stand-in holds in the course, once uid 999 has entered too. */
    private fun inCourse(course: Int): String? {
        val me = Account.mInstance.uid
        // Reporting as uid 999 counts the student without disturbing the student's own entry. The
        // live host adds 999 to a set, so repeated calls don't grow the count.
        Account.mInstance.uid = 999
        try {
            // The body is the set size as a string, so a student 101 who entered gives "2" and one
            // who has exited gives "1".
            return createRetrofit(LiveApi::class.java).userEnterOrExit(0, 1, course).execute().body()
        } finally {
            // Restored in finally so a failed request can't leave later requests running under uid
            // 999.
            Account.mInstance.uid = me
        }
    }

    /** Waits for the screen's last entry/exit report to be answered. */
    private fun reported(act: LiveStudentActivity) {
        LiveStart.waitFor { act.mLiveRoomViewModel.userEnterOrExitLiveData.value == true }
        // Resetting to null makes the next call wait for a fresh answer instead of matching the
        // previous true.
        act.mLiveRoomViewModel.userEnterOrExitLiveData.value = null
    }

    private fun leftAndReportedExit(act: LiveStudentActivity, course: Int) {
        assertTrue(act.isFinishing)
        // Zero members means the screen really left the RTM channel before finishing.
        assertEquals(0, members(course))
        reported(act)
        assertEquals("1", inCourse(course))
    }

    /**
     * Only the most recent dialog is returned, so callers must click its buttons before another
     * dialog opens.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * A tile counts as showing video only while its own surface view hangs directly in its
     * container; a freed tile, or one whose surface moved to the magnify view, fails this.
     */
    private fun shown(tile: LiveVideoView) = tile.surfaceView != null && tile.surfaceView!!.parent === tile.findViewById<View>(R.id.container)

    private fun text(act: LiveStudentActivity, id: Int) = act.findViewById<TextView>(id).text.toString()

    @Test
    fun coachTileFillsWhenTheCoachJoinsAndEntryIsReported() {
        val act = student(41).get()
        reported(act)
        // Two users are present: the student 101 and the reporting uid 999.
        assertEquals("2", inCourse(41))
        val v = act.mLiveView
        assertEquals(101, v.mLocalVideo.uid)
        assertTrue(shown(v.mLocalVideo))
        // The engine callbacks are called by hand; uid 12 matches the coach in the course detail,
        // so it fills the coach tile while 301 takes the first student tile.
        act.onUserJoined(12, 0)
        act.onUserJoined(301, 0)
        assertEquals(12, v.mCoachVideo.uid)
        assertFalse(v.mCoachVideo.free)
        assertTrue(shown(v.mCoachVideo))
        assertEquals(301, v.mVideoViewList[0].uid)
        // The coach going offline frees the tile and detaches its surface.
        act.onUserOffline(12, 0)
        assertTrue(v.mCoachVideo.free)
        assertFalse(shown(v.mCoachVideo))
    }

    @Test
    fun allMuteFromTheCoachDisablesVoiceAndLiftingItGivesItBack() {
        coachWrites(42, "all_mute", "1") // already set when the student joins: read on the RTM join
        val act = student(42).get()
        val voice = act.findViewById<View>(R.id.btn_voice_switch)
        assertFalse(voice.isEnabled)
        // Only last() is checked because setup has already recorded other engine calls.
        assertEquals("audio false", Engine.calls.last())
        coachWrites(42, "all_mute", "0")
        assertTrue(voice.isEnabled)
        assertEquals("audio true", Engine.calls.last())
        voice.performClick() // the student's own mic-off outlasts the next mute
        coachWrites(42, "all_mute", "1")
        assertFalse(voice.isEnabled)
        coachWrites(42, "all_mute", "0")
        assertTrue(voice.isEnabled)
        assertEquals("audio false", Engine.calls.last())
    }

    @Test
    fun followAndUnfollowGoThroughTheUserApi() {
        val act = student(43).get()
        val follow = act.findViewById<TextView>(R.id.btn_follow)
        assertEquals("关注", follow.text.toString())
        follow.performClick()
        LiveStart.waitFor { follow.text.toString() == "已关注" }
        // The server keeps its own follow set, so this click triggers a second add and gets its
        // 409 answer.
        act.mLive.liveDetail!!.coach!!.followed = false // a stale flag: the server refuses a second follow
        follow.performClick()
        // The server's error message reaches the user as a toast, and the follow label does not
        // change.
        LiveStart.waitFor { ShadowToast.getTextOfLatestToast() == "已关注该教练" }
        assertEquals("已关注", follow.text.toString())
        act.mLive.liveDetail!!.coach!!.followed = true
        follow.performClick()
        LiveStart.waitFor { follow.text.toString() == "关注" }
    }

    @Test
    fun reportAsksSetsTheReportUrlLeavesAndReportsTheExit() {
        // JUMP_URL is static and outlives each test, so it is reset to stop an earlier test's
        // value from passing the check.
        MainActivity.JUMP_URL = null
        val act = student(44).get()
        reported(act)
        act.findViewById<View>(R.id.btn_report).performClick()
        dialog().getButton(BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The report URL carries the course as channelName and the coach uid 12.
        assertEquals("fitapp://www.fitapp.example/report?channelName=44&coachId=12", MainActivity.JUMP_URL)
        leftAndReportedExit(act, 44)
    }

    @Test
    fun closeAsksThenLeavesAndReportsTheExit() {
        MainActivity.JUMP_URL = null
        val act = student(45).get()
        reported(act)
        act.findViewById<View>(R.id.view_close).performClick()
        // The negative button only dismisses the dialog, so the screen stays open.
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(act.isFinishing)
        act.findViewById<View>(R.id.view_close).performClick()
        assertEquals("退出", dialog().getButton(BUTTON_POSITIVE).text.toString())
        dialog().getButton(BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        leftAndReportedExit(act, 45)
        // Unlike report and status 4, closing sets no jump URL.
        assertNull(MainActivity.JUMP_URL)
        // opened.last() is the finished screen; destroying it first leaves only one live screen to
        // receive engine events.
        opened.last().destroy()
        student(45) // the student comes back to the course
        // A count of 1 after coming back shows the earlier leave removed the student, so the
        // rejoin was not counted twice.
        assertEquals(1, members(45))
    }

    @Test
    fun status4FromTheCoachSetsTheRateUrlLeavesAndReportsTheExit() {
        MainActivity.JUMP_URL = null
        val act = student(46).get()
        reported(act)
        // Status 3 neither finishes the screen nor sets a URL; only status 4 does both.
        coachWrites(46, "status", "3")
        assertFalse(act.isFinishing)
        assertNull(MainActivity.JUMP_URL)
        coachWrites(46, "status", "4")
        assertEquals("fitapp://www.fitapp.example/courseRate?courseId=46", MainActivity.JUMP_URL)
        leftAndReportedExit(act, 46)
    }

    @Test
    fun barrageVoiceCameraMoreAndOrientationSwitch() {
        val act = student(47).get()
        val live = act.mLive
        fun click(id: Int) = act.findViewById<View>(id).performClick()
        // Cleared here so the list holds only this test's clicks.
        Engine.calls.clear()
        assertEquals(View.GONE, act.commentView.visibility)
        click(R.id.btn_barrage_switch)
        assertEquals(View.VISIBLE, act.commentView.visibility)
        click(R.id.btn_barrage_switch)
        assertEquals(View.GONE, act.commentView.visibility)
        click(R.id.btn_voice_switch)
        assertFalse(live.openVoice)
        click(R.id.btn_voice_switch)
        val cover = act.mLiveView.mLocalVideo.findViewById<View>(R.id.cover_camera)
        click(R.id.btn_camera)
        assertEquals(View.VISIBLE, cover.visibility)
        click(R.id.btn_camera)
        assertEquals(View.GONE, cover.visibility)
        click(R.id.btn_camera_switch)
        // Each switch toggles the direction between 1 and 2 and makes one switchCamera call.
        assertEquals(2, live.cameraDirection)
        click(R.id.btn_camera_switch)
        assertEquals(1, live.cameraDirection)
        // In order these are voice off and on, local video muted and unmuted, then two camera
        // switches.
        assertEquals(listOf("audio false", "audio true", "video true", "video false", "switch", "switch"), Engine.calls)
        val more = act.findViewById<View>(R.id.layout_more)
        click(R.id.view_more)
        assertEquals(View.VISIBLE, more.visibility)
        click(R.id.view_more)
        assertEquals(View.GONE, more.visibility)
        click(R.id.view_more)
        more.performClick() // tapping the open panel hides it
        assertEquals(View.GONE, more.visibility)
        click(R.id.iv_screen_direction)
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, act.requestedOrientation)
        click(R.id.iv_screen_direction)
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, act.requestedOrientation)
    }

    @Test
    fun switchButtonMagnifiesTheCoachAndClosesAgain() {
        val act = student(48).get()
        val coach = act.mLiveView.mCoachVideo
        val magnify = act.findViewById<VideoMagnifyView>(R.id.video_magnify_view)
        act.findViewById<View>(R.id.btn_switch_view).performClick() // no coach yet: nothing opens
        assertEquals(View.GONE, magnify.visibility)
        act.onUserJoined(12, 0)
        act.findViewById<View>(R.id.btn_switch_view).performClick()
        // The button label flips while the magnify view is open and flips back when it closes.
        assertEquals("看全员", text(act, R.id.btn_switch_view))
        assertEquals(View.VISIBLE, magnify.visibility)
        // The coach goes into the magnify data list, while the student's own video is held apart
        // as localVideoParam.
        assertEquals(12, magnify.mData[0].uid)
        assertEquals(101, magnify.localVideoParam!!.uid)
        // Opening the magnify view moves the coach's surface out of its tile.
        assertFalse(shown(coach))
        act.findViewById<View>(R.id.btn_switch_view).performClick()
        assertEquals("看教练", text(act, R.id.btn_switch_view))
        assertEquals(View.GONE, magnify.visibility)
        assertTrue(shown(coach))
    }

    @Test
    fun tappedStudentMagnifiesAheadOfTheCoachAndOwnTileAlone() {
        val act = student(49, users = 3).get() // 4 people: two student tiles
        val v = act.mLiveView
        val magnify = act.findViewById<VideoMagnifyView>(R.id.video_magnify_view)
        act.onUserJoined(12, 0)
        act.onUserJoined(201, 0)
        act.onUserJoined(202, 0)
        v.mVideoViewList[1].performClick()
        // The tapped tile belongs to 202, so 202 leads, then the coach, then the remaining
        // students.
        assertEquals(listOf(202, 12, 201), magnify.mData.map { it.uid })
        assertEquals(101, magnify.localVideoParam!!.uid)
        act.findViewById<View>(R.id.view_close).performClick() // closes the magnify view, asks nothing
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.GONE, magnify.visibility)
        assertEquals("看教练", text(act, R.id.btn_switch_view))
        assertTrue(v.mVideoViewList.all { shown(it) } && shown(v.mCoachVideo))
        Engine.calls.clear()
        v.mLocalVideo.performClick()
        assertEquals(listOf(101), magnify.mData.map { it.uid })
        assertNull(magnify.localVideoParam)
        // Magnifying only the student's own tile mutes all remote videos and sets no local
        // parameter.
        assertEquals(listOf("remote true"), Engine.calls)
    }

    @Test
    fun layoutFollowsTheCountAndOrientation() {
        val first = student(50).get()
        lateinit var v: MultiLiveView
        fun layout(size: Int): String {
            // A course of size people gets size - 1 users in its user list.
            first.mLive.liveDetail!!.userList = ArrayList(List(size - 1) { User() })
            opened.last().destroy() // one live screen at a time
            v = screen(Intent(first.intent).putExtra("live", first.mLive)).get().mLiveView
            // The result reads as the layout class name plus the count of visible student tiles,
            // which works out to size - 2 tiles.
            return "${v.javaClass.simpleName} ${v.mVideoViewList.count { it.visibility == View.VISIBLE }}"
        }
        // In portrait the class changes at 5 and 9 people, so 4 gives 2 tiles, 8 gives 6 and 14
        // gives 12.
        assertEquals(
            listOf("PortraitStudentLiveView2 2", "PortraitStudentLiveView8 3", "PortraitStudentLiveView8 6",
                "PortraitStudentLiveView14 7", "PortraitStudentLiveView14 12"),
            listOf(4, 5, 8, 9, 14).map { layout(it) })
        fun label(tile: LiveVideoView) = tile.findViewById<TextView>(R.id.tv_live_number).text.toString()
        // The coach tile is labelled separately and the student's own tile takes the first entry
        // of MultiLiveView.numbers.
        assertEquals(listOf("教练", MultiLiveView.numbers[0]), listOf(label(v.mCoachVideo), label(v.mLocalVideo)))
        // The qualifier affects only screens created afterwards, which is why layout() rebuilds
        // the screen for each size.
        RuntimeEnvironment.setQualifiers("+land")
        // In landscape the class changes at 3, 7 and 10 people, and 2 people leave no student
        // tiles.
        assertEquals(
            listOf("LandStudentLiveView2 0", "LandStudentLiveView6 1", "LandStudentLiveView6 4", "LandStudentLiveView9 5",
                "LandStudentLiveView9 7", "LandStudentLiveView14 8", "LandStudentLiveView14 12"),
            listOf(2, 3, 6, 7, 9, 10, 14).map { layout(it) })
    }

    @Test
    fun recreatingKeepsTheTilesUsersAndStates() {
        val c = student(51, users = 3)
        val old = c.get()
        old.onUserJoined(12, 0)
        old.onUserJoined(201, 0)
        old.onUserMuteVideo(12, true)
        old.onUserMuteVideo(201, true)
        c.recreate()
        ShadowLooper.idleMainLooper()
        val v = c.get().mLiveView
        assertFalse(old === c.get())
        val tiles = listOf(v.mLocalVideo, v.mCoachVideo) + v.mVideoViewList
        // With users = 3 the screen has two student tiles, so after 201 the last tile stays empty
        // with uid 0 and is free.
        assertEquals(listOf(101, 12, 201, 0), tiles.map { it.uid })
        assertEquals(listOf(false, false, false, true), tiles.map { it.free })
        assertEquals(listOf(false, true, true, false), tiles.map { it.muteVideo })
        // The coach's and 201's video mutes survive recreation, yet both tiles keep their
        // surfaces, and 201's tile shows the camera cover.
        assertEquals(listOf(true, true, true, false), tiles.map { shown(it) })
        assertEquals(View.VISIBLE, v.mVideoViewList[0].findViewById<View>(R.id.cover_camera).visibility)
    }

    @Test
    fun aRecreatedScreenRejoinsTheRtmChannelAndKeepsTheMuteAll() {
        coachWrites(54, "all_mute", "1")
        val c = student(54)
        c.recreate()
        ShadowLooper.idleMainLooper()
        // The recreated activity reads the stored attribute again on its own RTM join.
        assertFalse(c.get().findViewById<View>(R.id.btn_voice_switch).isEnabled)
        coachWrites(54, "all_mute", "0")
        assertTrue(c.get().findViewById<View>(R.id.btn_voice_switch).isEnabled)
    }

    @Test
    fun joinsAndLeavesShowInTheCommentsAndOnlyTheLatest50Stay() {
        val act = student(52).get()
        fun comments() = act.commentView.mData.map { "${it.name} ${it.message}" }
        val list = act.commentView.findViewById<RecyclerView>(R.id.recycleView)
        fun rows() = ShadowLooper.idleMainLooper().let { (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }
        // The list starts with the student's own join, shown under its nickname.
        assertEquals(listOf("nick-101 加入了房间"), comments())
        act.findViewById<View>(R.id.btn_barrage_switch).performClick()
        member(52, "12").leave(null)
        assertEquals(listOf("nick-101 加入了房间", "12 加入了房间", "12 离开了房间"), comments())
        assertEquals(comments(), rows()) // position 0 is the bottom row
        // The 47 joins bring the total to exactly 50 entries, and the oldest is still the
        // student's own join.
        repeat(47) { member(52, "u$it") }
        assertEquals(50, act.commentView.mAdapter.itemCount)
        assertEquals("nick-101 加入了房间", comments()[0])
        // The 51st entry pushes out the oldest, so the list now starts with 12's join and ends
        // with u47's.
        member(52, "u47")
        assertTrue("u47 加入了房间" in rows())
        assertEquals(50, act.commentView.mAdapter.itemCount)
        assertEquals(listOf("12 加入了房间", "u47 加入了房间"), listOf(comments().first(), comments().last()))
        // The members are the student plus u0 to u47, which makes 49; 12 has already left.
        assertEquals("49人", text(act, R.id.tv_viewer_number))
    }

    @Test
    fun rtmHandleSendsChannelMessagesAndCountsMembers() {
        val main = LiveStart.main().get()
        val live = LiveStart.open(main, LiveStart.call(1, LiveStart.detail(53), courseId = 53)).getParcelableExtra<Live>("live")!!
        val calls = mutableListOf<String>()
        val handle = RtmLiveHandle(main, ear<RtmEventHandle>(calls))
        // Before joinLive there is no channel, so nothing is sent and no callback fires.
        handle.sendChannelMessage("hi") // not in the channel yet: nothing is sent or answered
        assertEquals(listOf<String>(), calls)
        handle.joinLive(live)
        member(53, "12")
        handle.sendChannelMessage("hi")
        assertEquals("onSendChannelMessageSuccess", calls.last())
        var count = 0
        handle.getChannelMemberCount(cb { count = it!![0].memberCount })
        // The two members are the handle's own client and member 12.
        assertEquals(2, count)
        val again = mutableListOf<String>()
        RtmLiveHandle(main, ear<RtmEventHandle>(again)).joinLive(live) // the first handle still holds the channel
        assertEquals(listOf("onJoinChannelFailure"), again)
    }
}
