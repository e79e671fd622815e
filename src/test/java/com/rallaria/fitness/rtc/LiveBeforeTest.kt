/*
 * Covers LiveBeforeActivity, the screen between MainActivity's live call and the live screens, for
 * coach (identity 2), student (identity 1) and audience (identity 0) calls. The before helper
 * builds course JSON with a given status and face path and launches the screen from the intent
 * MainActivity would send. startAndWait presses start, runs the count down and reports which
 * activity opened. The tests check preview toggles and their icons, and the coach start request,
 * including the 20002 answer and other server errors. They also check the follow button against
 * the user API, and that audience calls pass straight through.
 */
package com.rallaria.fitness.rtc

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.rallaria.fitness.LiveStart
import com.rallaria.fitness.R
import com.rallaria.fitness.rtc.api.UserApi
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.standin.StandInServer
import com.rallaria.fitness.utils.network.OkHttpHelper
import com.rallaria.fitness.utils.network.createRetrofit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LiveBeforeTest {

    private fun before(identity: Int, courseId: Int, status: Int = 2, uid: Int = 101, face: String = ""): LiveBeforeActivity {
        // Puts the given face path into the faceUrl field of the course JSON.
        val detail = LiveStart.detail(courseId, status).replace("\"faceUrl\":\"\"", "\"faceUrl\":\"$face\"")
        val main = LiveStart.main().get()
        return LiveStart.launch<LiveBeforeActivity>(LiveStart.open(main, LiveStart.call(identity, detail, uid, courseId))).get()
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Runs what the click posted so state and icons can be read at once.
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps start, lets the count down run out and returns the screen opened (null if none). */
    private fun startAndWait(a: Activity): String? {
        a.click(R.id.btn_start_live)
        LiveStart.idleFor(4)
        // The screen finishes after starting the next activity, and also after a start error.
        LiveStart.waitFor { a.isFinishing }
        // Null when the screen finished without starting anything.
        return shadowOf(a).nextStartedActivity?.component?.className
    }

    @Test
    fun coachPreviewTogglesAndClose() {
        val a = before(2, 31)
        // A coach preview puts a SurfaceView first in the video container.
        assertTrue(a.findViewById<FrameLayout>(R.id.video_container).getChildAt(0) is SurfaceView)
        for (dir in listOf(2, 1)) {
            a.click(R.id.btn_camera_switch_bf)
            assertEquals(dir, a.mLive.cameraDirection)
            assertEquals(if (dir == 2) R.mipmap.ic_live_camera_queen else R.mipmap.ic_live_camera_prepose, a.icon(R.id.iv_camera_switch_bf))
        }
        for (o in listOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            a.click(R.id.btn_screen_direction_bf)
            assertEquals(o, a.requestedOrientation)
            val land = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            assertEquals(if (land) R.mipmap.ico_live_screen_horizontal else R.mipmap.ico_live_screen_vertical, a.icon(R.id.iv_screen_direction_bf))
        }
        a.click(R.id.view_close_bf)
        assertTrue(a.isFinishing)
    }

    @Test
    fun coachStatus2StartsCourseThenOpensLiveAlsoOn20002() {
        // The first start of course 32 makes it live.
        assertEquals(LiveCoachActivity::class.java.name, startAndWait(before(2, 32)))
        // the course is live now: the second start answers 20002 and still opens the live screen
        assertEquals(LiveCoachActivity::class.java.name, startAndWait(before(2, 32)))
        // The toast names the course, 32 here.
        assertEquals("课程32已开播", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun coachStartOtherErrorFinishesWithToastOtherStatusOpensAtOnce() {
        val a = before(2, 33)
        // Any request to the live-test-api host gets HTTP 500 with ret 50000; testService is on
        // only for the try block and is reset in finally.
        StandInServer.route("live-test-api.service.example") { StandInServer.send(it, 500, """{"msg":"服务维护","ret":"50000"}""") }
        OkHttpHelper.testService = true
        try {
            // An error other than 20002 finishes the screen without opening a live screen and
            // toasts the server's msg.
            assertNull(startAndWait(a))
            assertEquals("服务维护", ShadowToast.getTextOfLatestToast())
        } finally {
            OkHttpHelper.testService = false
        }
        // With status 3 the start opens the coach screen after the count down.
        val b = before(2, 34, status = 3)
        b.click(R.id.btn_start_live)
        LiveStart.idleFor(4)
        assertEquals(LiveCoachActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
    }

    @Test
    fun audienceLiveGoesStraightOnToTheAudienceScreen() {
        val main = LiveStart.main().get()
        // Builds the Live parcelable MainActivity would put in the intent, then calls the static
        // entry point with it directly.
        val live = LiveStart.open(main, LiveStart.call(0, LiveStart.detail(35), courseId = 35)).getParcelableExtra<Live>("live")!!
        LiveBeforeActivity.showLiveBeforeActivity(main, live)
        val a = LiveStart.launch<LiveBeforeActivity>(shadowOf(main).nextStartedActivity).get()
        // For identity 0 the before screen finishes on creation and forwards to the audience
        // screen.
        assertTrue(a.isFinishing)
        assertEquals(LiveAudienceActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun studentPreClassShowsCoachFollowsTogglesAndCloses() {
        // A real image file from the project resources serves as faceUrl, so the avatar can load.
        val a = before(1, 41, status = 3, face = File("src/main/res/drawable/bg_live_follow.png").absolutePath)
        assertEquals("coach-nick", a.text(R.id.tv_name))
        assertEquals("liandao", a.text(R.id.tv_title))
        LiveStart.waitFor { a.findViewById<ImageView>(R.id.tv_avatar).drawable != null }
        // Following goes through the user API, so the test waits for each label: first the
        // followed label, then back to the follow label.
        for (label in listOf("已关注", "关注")) {
            a.click(R.id.btn_follow)
            LiveStart.waitFor { a.text(R.id.btn_follow) == label }
        }
        a.click(R.id.btn_camera_switch_bf)
        assertEquals(2, a.mLive.cameraDirection)
        assertEquals(R.mipmap.ic_live_camera_queen, a.icon(R.id.iv_camera_switch_bf))
        // Voice and video start on; the first pass turns both off and the second turns them on
        // again, and the camera cover is visible only while video is off.
        for (on in listOf(false, true)) {
            a.click(R.id.btn_voice_switch_bf)
            assertEquals(on, a.mLive.openVoice)
            assertEquals(if (on) R.mipmap.ic_live_voice_open else R.mipmap.ic_live_voice_close, a.icon(R.id.iv_voice_switch_bf))
            a.click(R.id.btn_video_switch_bf)
            assertEquals(on, a.mLive.openVideo)
            assertEquals(if (on) View.GONE else View.VISIBLE, a.findViewById<View>(R.id.cover_camera_bf).visibility)
            assertEquals(if (on) R.mipmap.ico_live_video_open else R.mipmap.ico_live_video_close, a.icon(R.id.iv_video_switch_bf))
        }
        a.click(R.id.view_close_bf)
        assertTrue(a.isFinishing)
    }

    @Test
    fun studentStartCountsDownThenOpensStudentScreen() {
        val a = before(1, 42, status = 3)
        a.click(R.id.btn_start_live)
        // Halfway through the count down the view reads 1 and nothing has started; after the rest
        // it hides and the student screen opens.
        LiveStart.idleFor(2)
        assertEquals("1", a.text(R.id.count_down_view))
        assertNull(shadowOf(a).peekNextStartedActivity())
        LiveStart.idleFor(2)
        assertEquals(View.GONE, a.findViewById<View>(R.id.count_down_view).visibility)
        assertEquals(LiveStudentActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun failedFollowToastsAndKeepsButton() {
        val a = before(1, 43, status = 3, uid = 102)
        // the student follows the coach elsewhere already, so the add is refused
        createRetrofit(UserApi::class.java).userFollowAdd(12, 12).execute()
        a.click(R.id.btn_follow)
        LiveStart.waitFor { ShadowToast.getTextOfLatestToast() == "已关注该教练" }
        assertEquals("关注", a.text(R.id.btn_follow))
        assertFalse(a.mLive.liveDetail!!.coach!!.followed)
    }
}
