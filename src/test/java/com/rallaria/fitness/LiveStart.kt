package com.rallaria.fitness

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.rallaria.fitness.standin.Backend
import io.flutter.plugin.common.BinaryMessenger
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The Flutter side's part, as the app's start joins it: MainActivity launched from the manifest,
 * the live call sent on its channel, and the screen that the call opens.
 */
object LiveStart {
    const val LIVE_CHANNEL = "com.rallaria.fitness/live"

    fun detail(courseId: Int = 14, status: Int = 2, coachUid: Int = 12) = """
        {"coach":{"coachId":12,"uid":$coachUid,"nick":"coach-nick","faceUrl":""},
         "course":{"courseId":$courseId,"courseName":"liandao","status":$status,"startTime":1583070134,"realStartTime":0},
         "userList":[]}"""

    fun call(identity: Int, detail: String = detail(), uid: Int = 101, courseId: Int = 14) = hashMapOf<String, Any>(
        "uid" to uid, "sid" to "sid-$uid", "nick" to "nick-$uid", "faceUrl" to "", "coachId" to 12,
        "isCoachLogin" to (identity == 2), "identity" to identity, "liveRoomDetail" to detail,
        "channelName" to "$courseId", "courseId" to courseId,
        "pushUrl" to "rtmp://push.live.example/app/$courseId", "pullUrl" to "rtmp://pull.live.example/app/$courseId"
    )

    fun main(): ActivityController<MainActivity> {
        Backend.start()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun messenger(main: Activity): BinaryMessenger = (main as MainActivity).flutterEngine.dartExecutor

    /** Runs main-thread work until cond holds, letting the IO dispatcher and the stand-in server answer. */
    fun waitFor(timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (cond()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        check(cond()) { "timed out" }
    }

    /** Sends the live call and returns the intent of the screen it opens. */
    fun open(main: Activity, call: HashMap<String, Any>): Intent {
        messenger(main).send(LIVE_CHANNEL, "openLive", call)
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity
    }

    /** Starts the activity that intent names, as the system would. */
    fun <T : Activity> launch(intent: Intent): ActivityController<T> {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    fun idleFor(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
}
