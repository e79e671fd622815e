/*
 * Fetches live-session tokens and reports live start/stop and user presence through Retrofit
 * services created by createRetrofit, running each call on the IO dispatcher inside a
 * supervisorScope. getToken chooses its requests from an identity code and builds a fresh Token
 * from two responses. The other two methods pass their arguments straight to the API and return
 * the awaited result as a nullable String.
 */
package com.rallaria.fitness.rtc.api

import com.rallaria.fitness.rtc.config.AUDIENCE
import com.rallaria.fitness.rtc.config.COACH
import com.rallaria.fitness.rtc.config.STUDENT
import com.rallaria.fitness.rtc.config.Token
import com.rallaria.fitness.utils.await
import com.rallaria.fitness.utils.network.createRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class LiveRoomRepository {
    /**
     * Built on first access, so constructing the repository makes no Retrofit setup.
     */
    private val mLiveApi: LiveApi by lazy { createRetrofit(LiveApi::class.java) }
    private val mUserApi: UserApi by lazy { createRetrofit(UserApi::class.java) }

    suspend fun getToken(channelName: String, courseId: Int, identity: Int): Token =
        supervisorScope {
            withContext(Dispatchers.IO) {
                val params: HashMap<String, String> = HashMap()
                params["channelName"] = channelName
                // Sent as decimal text, so courseId 42 becomes "42"; only the RTC request uses
                // this map.
                params["courseId"] = courseId.toString()

                val token = Token()
                var rtmResponse: Token
                var rtcResponse: Token
                // AUDIENCE requests only the RTM token, STUDENT and COACH request RTC then RTM, and
                // any other value makes no request, leaving both fields as a new Token has them.
                when (identity) {
                    AUDIENCE -> {
                        rtcResponse = Token()
                        // A null awaited body throws NullPointerException here, which propagates
                        // out of getToken.
                        rtmResponse = mLiveApi.getRtmToken().await()!!
                    }
                    STUDENT,
                    COACH,
                    -> {
                        rtcResponse = mLiveApi.getRtcToken(params).await()!!
                        rtmResponse = mLiveApi.getRtmToken().await()!!
                    }
                    else -> {
                        rtcResponse = Token()
                        rtmResponse = Token()
                    }
                }
                // Only rtcToken from the first response and rtmToken from the second are copied;
                // other response fields are dropped.
                token.rtcToken = rtcResponse.rtcToken
                token.rtmToken = rtmResponse.rtmToken
                return@withContext token
            }
        }

    suspend fun startOrCloseLive(
        channelName: String,
        operation: Int,
        courseId: Int,
    ): String? = supervisorScope {
        withContext(Dispatchers.IO) {
            // Whatever await yields, including null, is returned unchanged.
            mLiveApi.startOrCloseLive(channelName, operation, courseId).await()
        }
    }

    suspend fun userEnterOrExit(
        isOnline: Int,
        type: Int,
        courseId: Int,
    ): String? = supervisorScope {
        withContext(Dispatchers.IO) {
            mLiveApi.userEnterOrExit(isOnline, type, courseId).await()
        }
    }
}
