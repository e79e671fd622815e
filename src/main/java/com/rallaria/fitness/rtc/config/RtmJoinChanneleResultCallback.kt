/*
 * A callback pair reporting either a channel join's result or its error.
 */
package com.rallaria.fitness.rtc.config

import io.agora.rtm.ErrorInfo

interface RtmJoinChanneleResultCallback <T>{
    fun onJoinChannelSuccess(responseInfo:T)
    fun onJoinChannelFailure(errorInfo: ErrorInfo?)
}
