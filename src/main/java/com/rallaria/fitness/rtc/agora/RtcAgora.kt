/*
 * Holds one process-wide RtcEngine built from the application context, the app ID and a single
 * AgoraEventHandle. Callers attach or detach EventHandler objects on that handle through addHandle
 * and removeHandle, and reach the engine through rtcEngine().
 */
package com.rallaria.fitness.rtc.agora

import com.rallaria.fitness.MyApplication
import com.rallaria.fitness.rtc.config.AGORA_APP_ID

import io.agora.rtc.RtcEngine

class RtcAgora private constructor(){

    private val mAgoraEventHandle = AgoraEventHandle()
    private lateinit var mRtcEngine: RtcEngine

    init {
        reset()
    }

    fun reset() {
        // RtcEngine.destroy is static, so the current engine is released before create builds a
        // new one with the same handle.
        RtcEngine.destroy()
        mRtcEngine = RtcEngine.create(MyApplication.mContext, AGORA_APP_ID, mAgoraEventHandle)
    }

    fun addHandle(eventHandler: EventHandler){
        mAgoraEventHandle.addHandler(eventHandler)
    }

    fun removeHandle(eventHandler: EventHandler){
        mAgoraEventHandle.removeHandler(eventHandler)
    }

    fun destroy(){
        RtcEngine.destroy()
    }

    fun rtcEngine(): RtcEngine = mRtcEngine

    companion object {
        val mInstance:RtcAgora by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            RtcAgora()
        }
    }
}
