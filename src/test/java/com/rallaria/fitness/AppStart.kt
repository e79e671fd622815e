package com.rallaria.fitness

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The app's start (README), not a test of the suite: the backend stand-in, MainActivity from the manifest, the
 * Flutter side's live call with the course in the JSON file -Dcourse names, then each screen the app opens,
 * launched as the system would. A PNG of each screen goes to target/screens/.
 *   mvn -B -ntp test -Dtest=AppStart -Dcourse=src/test/resources/start/coach-course.json -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val course = JsonParser.parseString(File(System.getProperty("course", "src/test/resources/start/coach-course.json")).readText())
        val call = HashMap<String, Any>()
        for ((key, v) in course.asJsonObject.entrySet()) call[key] = when {
            v.isJsonObject -> v.toString()
            v.asJsonPrimitive.isBoolean -> v.asBoolean
            v.asJsonPrimitive.isNumber -> v.asInt
            else -> v.asString
        }
        var screen: Activity = LiveStart.main().get()
        var n = 1
        shoot(screen, n)
        LiveStart.messenger(screen).send(LiveStart.LIVE_CHANNEL, "openLive", call)
        while (runCatching { LiveStart.waitFor(5000) { shadowOf(screen).peekNextStartedActivity() != null } }.isSuccess) {
            screen = LiveStart.launch<Activity>(shadowOf(screen).nextStartedActivity).get()
            shoot(screen, ++n)
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }

    private fun shoot(activity: Activity, n: Int) {
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        val file = File("target/screens/$n-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${activity.javaClass.name} -> $file")
    }
}
