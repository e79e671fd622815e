/*
 * Parses a live-room detail JSON string into a Live object for a coach, student or audience
 * member, and passes start, end and enter/exit calls on to LiveRoomRepository. Each public method
 * launches a coroutine in viewModelScope, calls the repository and publishes the result to its own
 * LiveData. Failures are printed, and all but enter/exit also go to errorLiveData. Apart from
 * those LiveData fields, the methods share only the lazily created repository and Gson instances.
 */
package com.rallaria.fitness.rtc.api

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.rallaria.fitness.rtc.config.AUDIENCE
import com.rallaria.fitness.rtc.config.COACH
import com.rallaria.fitness.rtc.config.Live
import com.rallaria.fitness.rtc.config.LiveDetail
import com.rallaria.fitness.rtc.config.LiveRoomInfo
import com.rallaria.fitness.rtc.config.STUDENT
import com.rallaria.fitness.utils.ServiceException
import kotlinx.coroutines.launch

class LiveRoomViewModel:ViewModel() {
    /**
     * Created on first use and then reused, so every request from this ViewModel goes through one
     * repository instance.
     */
    val mLiveRoomRepository by lazy {LiveRoomRepository()}
    val mGson by lazy {Gson()}
    val coachLiveData = MutableLiveData<Live>()
    val studentLiveData = MutableLiveData<Live>()
    val audienceLiveData = MutableLiveData<Live>()
    val startLiveData = MutableLiveData<Boolean>()
    val endLiveData = MutableLiveData<Boolean>()
    var errorLiveData = MutableLiveData<Exception>()
    var userEnterOrExitLiveData = MutableLiveData<Boolean>()
    /**
     * Coach and audience loads copy the pull and push URLs from liveRoomInfo into the Live object.
     */
    fun loadCoachData(liveRoomDetail:String,liveRoomInfo: LiveRoomInfo){
        viewModelScope.launch {
            try {
                val liveDetail = mGson.fromJson(liveRoomDetail, LiveDetail::class.java)
                // The `!!` throws when course or courseId is null. Malformed JSON also throws.
                // Both end in the catch and reach errorLiveData.
                val token =mLiveRoomRepository.getToken(liveDetail.course?.courseId.toString(),liveDetail.course?.courseId!!,COACH)
                val live = Live().apply {
                    this.liveDetail = liveDetail
                    this.token = token
                    identity = COACH
                    pullUrl = liveRoomInfo.pullUrl
                    pushUrl = liveRoomInfo.pushUrl
                }
                // Assigning value directly works here because viewModelScope runs on the main
                // thread by default.
                coachLiveData.value = live

            }catch (e:Exception){
                e.printStackTrace()
                errorLiveData.value = e
            }
        }
    }

    /**
     * This load takes no LiveRoomInfo, so the published Live keeps whatever URL defaults Live()
     * has.
     */
    fun loadStudentData(liveRoomDetail:String){
        viewModelScope.launch {
            try {
                val liveDetail = mGson.fromJson(liveRoomDetail, LiveDetail::class.java)
                val token =mLiveRoomRepository.getToken(liveDetail.course?.courseId.toString(),liveDetail.course?.courseId!!,STUDENT)
                val live = Live().apply {
                    this.liveDetail = liveDetail
                    this.token = token
                    identity = STUDENT
                }
                studentLiveData.value = live

            }catch (e:Exception){
                e.printStackTrace()
                errorLiveData.value = e
            }
        }
    }

    fun loadAudienceData(liveRoomDetail:String,liveRoomInfo: LiveRoomInfo){
        viewModelScope.launch {
            try {
                val liveDetail = mGson.fromJson(liveRoomDetail, LiveDetail::class.java)
                val token =mLiveRoomRepository.getToken(liveDetail.course?.courseId.toString(),liveDetail.course?.courseId!!,AUDIENCE)
                val live = Live().apply {
                    this.liveDetail = liveDetail
                    this.token = token
                    identity = AUDIENCE
                    pullUrl = liveRoomInfo.pullUrl
                    pushUrl = liveRoomInfo.pushUrl
                }
                audienceLiveData.value = live
            }catch (e:Exception){
                e.printStackTrace()
                errorLiveData.value = e
            }
        }
    }

    /**
     * The repository call gets 1 here, while endLiveRoom passes 0 to the same method.
     */
    fun startLiveRoom(courseId:Int){
        viewModelScope.launch {
            try {
                mLiveRoomRepository.startOrCloseLive(courseId.toString(), 1,courseId)
                startLiveData.value = true
            }catch (e:Exception){
                e.printStackTrace()
                // A ServiceException with ret "20002" still sets startLiveData to true, and the
                // exception is still sent to errorLiveData. Observers of both fields therefore see
                // a success and an error for the same call.
                if(e is ServiceException && e.ret =="20002"){
                    startLiveData.value = true
                }else{
                    startLiveData.value = false
                }
                errorLiveData.value = e
            }
        }
    }

    fun endLiveRoom(courseId: Int){
        viewModelScope.launch {
            try {
                mLiveRoomRepository.startOrCloseLive(courseId.toString(), 0,courseId)
                endLiveData.value = true
            }catch (e:Exception){
                e.printStackTrace()
                // Any failure to end the room reports false, with no special case for ret codes.
                endLiveData.value = false
                errorLiveData.value = e
            }
        }
    }

    /**
     * The arguments go to the repository unchanged.
     */
    fun userEnterOrExit(isOnline: Int, type: Int, courseId: Int){
        viewModelScope.launch {
            try {
                mLiveRoomRepository.userEnterOrExit(isOnline, type, courseId)
                userEnterOrExitLiveData.value = true
            }catch (e:Exception){
                e.printStackTrace()
                // Failures here only post false and never reach errorLiveData.
                userEnterOrExitLiveData.value = false
            }

        }
    }
}
