/*
 * Drives the Alipay identity-auth and UFile upload channels through the messenger of a running
 * MainActivity, as Flutter would, and checks the replies Flutter gets back. The Alipay tests
 * either register an app that resolves the alipays scheme or leave it out. They then check the
 * VIEW intent that was started, and that the pending reply completes only after the activity
 * pauses and resumes. The upload helper points UFileStore at fixed signing addresses and sends a
 * temp file. It requires the answer to be queued on the main looper rather than set from the
 * worker thread.
 */
package com.rallaria.fitness.plugins

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import com.rallaria.fitness.AlipayIdentityAuthProvider
import com.rallaria.fitness.LiveStart
import com.rallaria.fitness.standin.UFileStore
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The two plug-ins MainActivity registers, called on their channels as Flutter calls them. */
@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    /**
     * Channel name the Alipay plug-in listens on; both Alipay tests send their call here.
     */
    private val alipay = "com.rallaria.fitness/alipayIdentityAuth"
    /**
     * The URL holds '?', '&', '=' and a space so the test shows form encoding: '/' becomes %2F,
     * '&' becomes %26 and the space becomes '+', as in the expected data string.
     */
    private val certify = hashMapOf("certifyUrl" to "https://certify.example/v?id=7&sign=a b")

    @Test
    fun alipayInstalledIsStartedWithEncodedCertifyUrl() {
        // Keeps the controller and not just the activity, so the test can drive pause and resume
        // later.
        val controller = LiveStart.main()
        val main = controller.get()
        val app = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "alipay.example"; name = "Start" } }
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), app)
        val reply = LiveStart.messenger(main).send(alipay, "alipayIdentityAuth", certify)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("alipays://platformapi/startapp?appId=20000067&url=" +
            "https%3A%2F%2Fcertify.example%2Fv%3Fid%3D7%26sign%3Da+b", started.dataString)
        // No status yet: the plug-in holds the reply while the other app is in front.
        assertNull(reply.status)
        // Pause then resume completes the held reply; afterwards the provider's stored result is
        // back to null.
        controller.pause().resume() // back from Alipay
        assertEquals("success", reply.status)
        assertNull(AlipayIdentityAuthProvider.alipayIdentityAuthResult)
    }

    @Test
    fun alipayMissingAnswersUnavailable() {
        val main = LiveStart.main().get()
        // No resolve entry is registered here, so the call is answered at once with an error and
        // no activity is started.
        val reply = LiveStart.messenger(main).send(alipay, "alipayIdentityAuth", certify)
        assertEquals("error", reply.status)
        assertEquals("UNAVAILABLE", reply.errorCode)
        assertEquals("请先安装支付宝", reply.errorMessage)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /**
     * Bucket shared by the route set up in upload and by the object lookups in the tests.
     */
    private val bucket = "fit-bucket"

    /** Sends "upload" for a new file holding bytes and returns Flutter's reply, checking it comes on the main thread. */
    private fun upload(key: String, bytes: ByteArray): BinaryMessenger.Reply {
        val main = LiveStart.main().get()
        // Gives UFileStore the same bucket, region, suffix and signing addresses the call below
        // carries.
        UFileStore.route(bucket, "cn-bj", "ufile.example", "http://sign.example/operate", "http://sign.example/address")
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(bytes) }
        val reply = LiveStart.messenger(main).send("com.rallaria.fitness/UFile", "upload", hashMapOf(
            "filePath" to file.path, "uFileName" to key, "bucketName" to bucket, "bucketPublicKey" to "stand-in-public-key",
            "fileAddressEncryptServer" to "http://sign.example/address",
            "fileOperateEncryptServer" to "http://sign.example/operate",
            "imageBaseUrl" to "https://img.example", "proxySuffix" to "ufile.example", "region" to "cn-bj"))
        // Runs what the send posted to the main looper so the upload work can begin.
        ShadowLooper.idleMainLooper()
        // Waits at most 20 s until the upload queues something on the main looper; a status
        // already set at that point means the reply was given off the main thread.
        val end = System.currentTimeMillis() + 20000
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(20)
        assertNull("answered off the main thread", reply.status)
        LiveStart.waitFor { reply.status != null }
        return reply
    }

    @Test
    fun uploadStoresBytesAndAnswersImageUrl() {
        val bytes = "jpeg bytes".toByteArray()
        val reply = upload("avatar/101.jpg", bytes)
        assertEquals("success", reply.status)
        assertEquals("https://img.example/avatar/101.jpg", reply.result)
        // The bytes read back from the bucket under the key match the ones written to the temp
        // file.
        assertArrayEquals(bytes, UFileStore.`object`(bucket, "avatar/101.jpg"))
    }

    @Test
    fun refusedUploadAnswersUploadError() {
        // Each refusal flag is on only around its own upload and reset before the next, so the
        // second upload fails on signing alone.
        UFileStore.refuseStore = true
        val stored = upload("avatar/102.jpg", byteArrayOf(1))
        UFileStore.refuseStore = false
        UFileStore.refuseSigning = true
        val signed = upload("avatar/103.jpg", byteArrayOf(2))
        UFileStore.refuseSigning = false
        // Both failures give the same error code and message; they differ only in the result and
        // in what is stored.
        for (reply in listOf(stored, signed)) {
            assertEquals("error", reply.status)
            assertEquals("EXCEPTION", reply.errorCode)
            assertEquals("上传失败，服务器返回错误", reply.errorMessage)
        }
        // Only the store refusal carries the bucket's text as the reply result.
        assertEquals("bucket refuses the upload", stored.result)
        // A signing refusal leaves no object under its key.
        assertNull(UFileStore.`object`(bucket, "avatar/103.jpg"))
    }
}
