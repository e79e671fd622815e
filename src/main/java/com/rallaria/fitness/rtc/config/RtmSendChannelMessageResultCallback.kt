/*
 * A callback pair reporting either a channel message's send result or its error.
 */
package com.rallaria.fitness.rtc.config

import io.agora.rtm.ErrorInfo

interface RtmSendChannelMessageResultCallback <T> {
    fun onSendChannelMessageSuccess(responseInfo:T)
    fun onSendChannelMessageFailure(errorInfo: ErrorInfo?)
}
