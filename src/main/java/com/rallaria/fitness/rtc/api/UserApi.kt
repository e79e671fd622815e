/*
 * Retrofit GET calls on the user host that follow or unfollow a coach, sending uid and coachId as
 * query parameters and returning the raw body as a String.
 */
package com.rallaria.fitness.rtc.api

import com.rallaria.fitness.utils.network.FitHost

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

@FitHost(FitHost.Host.user)
interface UserApi{

    /**
     *  关注
     */
    @GET("/user/follow/add")
    fun userFollowAdd(
        @Query("uid") uid: Int, @Query("coachId") coachId: Int): Call<String>

    /**
     *  取消关注
     */
    @GET("/user/follow/cancel")
    fun userFollowCancel(
        @Query("uid") uid: Int, @Query("coachId") coachId: Int): Call<String>
}
