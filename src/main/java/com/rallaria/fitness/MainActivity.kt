package com.rallaria.fitness

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.rallaria.fitness.plugins.AlipayIdentityAuth
import com.rallaria.fitness.plugins.ufile.Ufile
import com.rallaria.fitness.rtc.LiveAudienceActivity
import com.rallaria.fitness.rtc.LiveBeforeActivity
import com.rallaria.fitness.rtc.api.LiveRoomViewModel
import com.rallaria.fitness.rtc.config.AUDIENCE
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.COACH
import com.rallaria.fitness.rtc.config.LiveRoomInfo
import com.rallaria.fitness.rtc.config.STUDENT

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The Flutter shell. Flutter opens a live class with "openLive" on the live channel; the
 * screens' JUMP_URL goes back to Flutter with "jumpUrl" when this activity resumes.
 */
class MainActivity : FlutterFragmentActivity() {

    companion object {
        private const val live = "com.rallaria.fitness/live"

        /**
         * Set by the live screens before they close; handed to Flutter on the next resume.
         */
        var JUMP_URL: String? = null
    }

    lateinit var mLiveRoomViewModel: LiveRoomViewModel

    private lateinit var mLiveChannel: MethodChannel

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs configureFlutterEngine, so the channels exist before this returns.
        super.onCreate(savedInstanceState)
        mLiveRoomViewModel = ViewModelProviders.of(this).get(LiveRoomViewModel::class.java)
        mLiveRoomViewModel.coachLiveData.observeNew { t ->
            LiveBeforeActivity.showLiveBeforeActivity(this, t)
        }
        mLiveRoomViewModel.studentLiveData.observeNew { t ->
            LiveBeforeActivity.showLiveBeforeActivity(this, t)
        }
        mLiveRoomViewModel.audienceLiveData.observeNew { t ->
            LiveAudienceActivity.showAudienceLiveActivity(this, t)
        }
        mLiveRoomViewModel.errorLiveData.observeNew { t ->
            // A `!!` in the loaders throws with no message; its class name stands in for it.
            Toast.makeText(this, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Observes only the values set from now on: the ViewModel outlives a recreated activity, and
     * its last value must not open a screen or show a toast again.
     */
    private fun <T> LiveData<T>.observeNew(onChanged: (T) -> Unit) {
        var stale = value != null
        observe(this@MainActivity, Observer { t -> if (stale) stale = false else onChanged(t) })
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        AlipayIdentityAuth.registerAlipayIdentityAuth(flutterEngine, this)
        Ufile.registerUFile(flutterEngine, this)
        mLiveChannel = MethodChannel(flutterEngine.dartExecutor, live)
        mLiveChannel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            if (call.method == "openLive") {
                openLive(call)
                result.success(null)
            } else {
                result.notImplemented()
            }
        }
    }

    /**
     * Fills Account.mInstance from the call, then loads the course for its identity; the
     * LiveData observers in onCreate open the screen or show the error.
     */
    private fun openLive(call: MethodCall) {
        Account.mInstance.apply {
            uid = call.argument<Int>("uid")
            sid = call.argument<String>("sid")
            nick = call.argument<String>("nick")
            faceUrl = call.argument<String>("faceUrl")
            coachId = call.argument<Int>("coachId")
            isCoachLogin = call.argument<Boolean>("isCoachLogin")
        }
        val liveRoomDetail = call.argument<String>("liveRoomDetail")
        val liveRoomInfo = LiveRoomInfo(
            call.argument<String>("channelName"),
            call.argument<Int>("courseId"),
            call.argument<String>("pushUrl"),
            call.argument<String>("pullUrl")
        )
        when (call.argument<Int>("identity")) {
            COACH -> mLiveRoomViewModel.loadCoachData(liveRoomDetail, liveRoomInfo)
            STUDENT -> mLiveRoomViewModel.loadStudentData(liveRoomDetail)
            AUDIENCE -> mLiveRoomViewModel.loadAudienceData(liveRoomDetail, liveRoomInfo)
        }
    }

    override fun onResume() {
        super.onResume()
        JUMP_URL?.let {
            mLiveChannel.invokeMethod("jumpUrl", it)
            JUMP_URL = null
        }
        // Back from Alipay: the kept call is answered, and Flutter asks its own server for the outcome.
        AlipayIdentityAuthProvider.alipayIdentityAuthResult?.let {
            AlipayIdentityAuthProvider.alipayIdentityAuthResult = null
            it.success(null)
        }
    }
}
