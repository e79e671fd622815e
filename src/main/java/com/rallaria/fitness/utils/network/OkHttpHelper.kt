/*
 * Holds one lazily created OkHttp client with 30-second timeouts that tags every request with
 * account headers, can redirect it to a test host, and logs it.
 */
package com.rallaria.fitness.utils.network

import com.rallaria.fitness.LogInterceptor
import com.rallaria.fitness.rtc.config.Account
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class OkHttpHelper {

    companion object {
        val mInstances: OkHttpHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OkHttpHelper()
        }

        /**
         * The interceptor reads this flag on each request, so toggling it affects the next call.
         */
        var testService = false
    }

    var mClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(Interceptor {
            // Account values are read per request, so login changes apply without rebuilding the
            // client.
            val builder = it.request().newBuilder()
            builder.addHeader("_uid_", Account.mInstance.uid.toString())
            builder.addHeader("_sid_", Account.mInstance.sid)
            if (Account.mInstance.isCoachLogin) {
                builder.addHeader("_coach_", Account.mInstance.coachId.toString())
                builder.addHeader("_opt_platform_", "b")
            } else {
                builder.addHeader("_opt_platform_", "c")
            }
            // switch requests to the test environment
            if (testService) {
                // Only URLs containing that host fragment change; others pass through unchanged.
                val src = it.request().url().toString()
                val dst = src.replace("-api.service.example", "-test-api.service.example")
                builder.url(dst)
            }
            it.proceed(builder.build())
        })
        .addInterceptor(LogInterceptor())
        .build()


}
