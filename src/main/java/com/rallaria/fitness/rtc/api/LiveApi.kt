/*
 * Retrofit declarations for live-class calls on the host marked by FitHost live: starting or
 * closing a stream, a student entering or leaving, and fetching RTC and RTM tokens.
 */
package com.rallaria.fitness.rtc.api

import com.rallaria.fitness.rtc.config.Token
import com.rallaria.fitness.utils.network.FitHost

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The POST calls send form-encoded fields; getRtcToken posts every key of its map as its own
 * field, while getRtmToken is a GET with no parameters.
 */
@FitHost(FitHost.Host.live)
interface LiveApi {

    /**
     * 开始/结束直播
     */
    @FormUrlEncoded
    @POST("/live/startOrCloseLive")
    fun startOrCloseLive(
            @Field("channelName") channelName: String,
            @Field("operation") operation: Int,
            @Field("courseId") courseId: Int
    ): Call<String>

    /**
     * 学员上下线
     */
    @FormUrlEncoded
    @POST("/live/userEnterOrExit")
    fun userEnterOrExit(
            @Field("isOnline") isOnline: Int,
            @Field("type") type: Int,
            @Field("courseId") courseId: Int
    ): Call<String>

    /**
     * 获取 RTC Token
     */
    @FormUrlEncoded
    @POST("/agora/getRtcToken")
    fun getRtcToken(
            @FieldMap map: HashMap<String,String>
    ): Call<Token>

    /**
     * 获取 RTM Token
     */
    @GET("/agora/getRtmToken")
    fun getRtmToken(): Call<Token>
}
