/*
 * One listener type covering channel events, message-send results and join results.
 */
package com.rallaria.fitness.rtc.config

import io.agora.rtm.RtmChannelListener

interface RtmEventHandle : RtmSendChannelMessageResultCallback<Void?>, RtmChannelListener,
    RtmJoinChanneleResultCallback<Void?> {

}
