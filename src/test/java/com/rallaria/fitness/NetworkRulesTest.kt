/*
 * Checks the app's HTTP rules against servers routed by StandInServer. It covers how error bodies
 * become ServiceException, which headers follow the Account, when test hosts and https are used,
 * which tokens each identity gets and what starting a course reports. Each probe sends one GET
 * through OkHttpHelper's shared client, and recorder answers it.
 */
package com.rallaria.fitness

import com.rallaria.fitness.rtc.api.LiveApi
import com.rallaria.fitness.rtc.api.LiveRoomRepository
import com.rallaria.fitness.rtc.api.LiveRoomViewModel
import com.google.gson.JsonParser
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.main
import com.rallaria.fitness.standin.Backend
import com.rallaria.fitness.standin.StandInServer
import com.rallaria.fitness.utils.ServiceException
import com.rallaria.fitness.utils.network.OkHttpHelper
import com.rallaria.fitness.utils.network.createRetrofit
import com.rallaria.fitness.utils.sync
import com.sun.net.httpserver.HttpHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** OkHttpHelper, CallExtension and LiveRoomRepository/LiveRoomViewModel's rules, on the stand-in servers; LiveDetailKt's sample main(). */
@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {
    /**
     * A single GET of /{p}, so a test picks the recorder's answer by path.
     */
    interface Probe { @GET("/{p}") fun get(@Path("p") p: String): Call<String> }

    /** Host and headers of each request; /err and /live/... answer an error body, /page a page, the rest "ok". */
    val seen = java.util.concurrent.CopyOnWriteArrayList<Map<String, String?>>()
    /**
     * associateWith keeps the order of the names, so values.drop(1) drops only Host and leaves
     * uid, sid, coach and platform in that order. An absent header is null.
     */
    val recorder = HttpHandler { ex ->
        seen += listOf("Host", "_uid_", "_sid_", "_coach_", "_opt_platform_").associateWith { ex.requestHeaders.getFirst(it) }
        val path = ex.requestURI.path
        if (path == "/page") StandInServer.send(ex, 502, "<html>bad gateway</html>")
        else if (path == "/err" || path.startsWith("/live/")) StandInServer.send(ex, 503, """{"msg":"维护中","ret":"50300"}""")
        else StandInServer.send(ex, 200, "\"ok\"")
    }

    fun probe(path: String): String {
        // Both the normal and the test host route to recorder, so a request reaches it whichever
        // host the client picks.
        listOf("probe-api.service.example", "probe-test-api.service.example").forEach { StandInServer.route(it, recorder) }
        return Retrofit.Builder().baseUrl("http://probe-api.service.example/").client(OkHttpHelper.mInstances.mClient)
            .addConverterFactory(GsonConverterFactory.create()).build().create(Probe::class.java).get(path).sync()
    }

    fun login(coach: Boolean) = Account.mInstance.apply { uid = 7; sid = "s7"; coachId = 12; isCoachLogin = coach }

    /**
     * Returns null when the call succeeds, else the exception's message and ret.
     */
    fun failure(path: String) = try { probe(path); null } catch (e: ServiceException) { e.message to e.ret }

    @Test
    fun sampleDetailMainPrintsTheParsedValues() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true, "UTF-8"))
        // stdout is restored in finally even if main throws. Using UTF-8 on both sides keeps the
        // printed text intact.
        try { main() } finally { System.setOut(stdout) }
        val printed = JsonParser.parseString(out.toString("UTF-8")).asJsonObject
        assertEquals("nick22222221", printed["coach"].asJsonObject["nick"].asString)
        assertEquals(14, printed["course"].asJsonObject["courseId"].asInt)
    }

    @Test
    fun errorBodiesBecomeServiceExceptions() {
        assertEquals("维护中" to "50300", failure("err"))
        // A non-JSON 502 page still gives a ServiceException, with a fixed message and the status
        // code as ret.
        assertEquals("服务器开小差" to "502", failure("page"))
        // a release build logs no body
        assertTrue(ShadowLog.getLogs().none { it.msg == "<html>bad gateway</html>" })
    }

    @Test
    fun appHostsAreCalledOverHttps() {
        Backend.start()
        login(coach = false)
        val response = createRetrofit(LiveApi::class.java).userEnterOrExit(0, 1, 31).execute()
        // raw().request() is the request the response answers, so its scheme shows how the app
        // host was called.
        assertEquals("https", response.raw().request().url().scheme())
    }

    @Test
    fun headersFollowTheAccount() {
        login(coach = true)
        probe("ok")
        login(coach = false)
        probe("ok")
        // A coach login sends _coach_ 12 and platform b. A student login sends no _coach_ header
        // and platform c, so the headers follow Account on each request.
        assertEquals(listOf("7", "s7", "12", "b"), seen[0].values.drop(1))
        assertEquals(listOf("7", "s7", null, "c"), seen[1].values.drop(1))
    }

    @Test
    fun testServiceSendsToTheTestHosts() {
        OkHttpHelper.testService = true
        try { probe("ok") } finally { OkHttpHelper.testService = false }
        // single() also proves exactly one request was made.
        assertEquals("probe-test-api.service.example", seen.single()["Host"])
    }

    @Test
    fun getTokenAsksForTheTokensOfTheIdentity() {
        Backend.start()
        login(coach = false)
        // Identities 0, 1 and 3 get only an RTM token, both tokens, and neither token, in that
        // order. The RTC token is built from channel 31 and uid 7.
        val tokens = listOf(0, 1, 3).map { runBlocking { LiveRoomRepository().getToken("31", 31, it) } }
        assertEquals(listOf("" to "rtm-7", "rtc-31-7" to "rtm-7", "" to ""), tokens.map { it.rtcToken to it.rtmToken })
    }

    @Test
    fun startOfAStartedCourseStillReportsStart() {
        Backend.start()
        login(coach = true)
        val vm = LiveRoomViewModel()
        val started = mutableListOf<Boolean>()
        vm.startLiveData.observeForever { started += it }
        // Each call waits until startLiveData holds its n-th value, since the answer arrives
        // asynchronously.
        fun start(n: Int) { vm.startLiveRoom(41); LiveStart.waitFor { started.size == n } }
        start(1)
        assertNull(vm.errorLiveData.value)
        start(2)
        // Starting the same course again fails with ret 20002, yet startLiveData still gets true.
        assertEquals("20002", (vm.errorLiveData.value as ServiceException).ret)
        // another server error: the test hosts' live server refuses with ret 50300
        StandInServer.route("live-test-api.service.example", recorder)
        OkHttpHelper.testService = true
        try { start(3) } finally { OkHttpHelper.testService = false }
        assertEquals("50300", (vm.errorLiveData.value as ServiceException).ret)
        assertEquals(listOf(true, true, false), started)
    }
}
