/*
 * Sends the Flutter live call to a MainActivity built by LiveStart and checks which screen it
 * starts, using the answers of the Backend that LiveStart.main starts. Two tests recreate the
 * activity to check that the ViewModel's kept value neither opens a screen nor shows a toast
 * again.
 */
package com.rallaria.fitness

import android.widget.Toast
import com.rallaria.fitness.rtc.LiveAudienceActivity
import com.rallaria.fitness.rtc.LiveBeforeActivity
import com.rallaria.fitness.rtc.config.Live
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun coachCourseOpensLiveBeforeWithBackendTokens() {
        val controller = LiveStart.main()
        val intent = LiveStart.open(controller.get(), LiveStart.call(identity = 2, uid = 101))
        assertEquals(LiveBeforeActivity::class.java.name, intent.component!!.className)
        val live = intent.getParcelableExtra<Live>("live")!!
        assertEquals(2, live.identity)
        assertEquals("rtmp://push.live.example/app/14", live.pushUrl)
        // The RTC token is built from channel 14 and uid 101, so it shows it was fetched for this
        // call.
        assertEquals("rtc-14-101", live.token!!.rtcToken)
        controller.recreate() // the kept ViewModel's last course must not open again
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        // A new call after recreate still opens the screen, since only the value already held is
        // skipped.
        assertEquals(LiveBeforeActivity::class.java.name, LiveStart.open(controller.get(), LiveStart.call(identity = 2)).component!!.className)
    }

    @Test
    fun audienceCourseOpensAudienceScreen() {
        val main = LiveStart.main().get()
        val intent = LiveStart.open(main, LiveStart.call(identity = 0))
        assertEquals(LiveAudienceActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun detailWithoutCourseToastsAndOpensNothing() {
        val controller = LiveStart.main()
        val main = controller.get()
        LiveStart.messenger(main).send(LiveStart.LIVE_CHANNEL, "openLive",
            LiveStart.call(identity = 1, detail = """{"coach":{"coachId":12},"userList":[]}"""))
        LiveStart.waitFor { ShadowToast.shownToastCount() > 0 }
        // The detail has no course, so a !! in the loader throws a NullPointerException with no
        // message, and the toast shows its class name.
        assertEquals("java.lang.NullPointerException", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
