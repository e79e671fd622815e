/*
 * Owns one RtmClient, created with this object as its listener, and logs the current account into
 * it. login sends the RTM token from the given Live and the account uid as text. Once the server
 * accepts, it publishes a userName attribute and then reports success to the caller.
 */
package com.rallaria.fitness.rtc.agora

import com.rallaria.fitness.MyApplication
import com.rallaria.fitness.rtc.config.Account
import com.rallaria.fitness.rtc.config.AGORA_APP_ID
import com.rallaria.fitness.rtc.config.Live

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmAttribute
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage

import java.util.ArrayList

class RtmAgora : RtmClientListener {

    companion object {
        val mInstance: RtmAgora by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RtmAgora()
        }
    }

    var mRtmClient: RtmClient

    init {
        mRtmClient = RtmClient.createInstance(MyApplication.mContext, AGORA_APP_ID, this)
    }

    fun login(live: Live, result: ResultCallback<Void>) {
        val token = live.token
        mRtmClient.login(token?.rtmToken, "${Account.mInstance.uid}", object : ResultCallback<Void?> {
                override fun onFailure(errorInfo: ErrorInfo?) {
                    result.onFailure(errorInfo)
                }

                // result.onSuccess runs right after the attribute request is sent, without waiting
                // for that request's own callback; a login failure goes straight to
                // result.onFailure and no attribute is set.
                override fun onSuccess(responseInfo: Void?) {
                    val userAttributes = ArrayList<RtmAttribute>()
                    val nameAttribute = RtmAttribute()
                    nameAttribute.key = "userName"
                    // The attribute value is the numeric uid as a string, so uid 42 gives "42",
                    // the same text used as the login user ID.
                    nameAttribute.value = "${Account.mInstance.uid}"
                    userAttributes.add(nameAttribute)
                    mRtmClient.setLocalUserAttributes(userAttributes, object : ResultCallback<Void?> {
                        override fun onSuccess(p0: Void?) {
                        }

                        override fun onFailure(p0: ErrorInfo?) {
                        }

                    })
                    result.onSuccess(responseInfo)
                }
            })
    }

    override fun onMessageReceived(message: RtmMessage?, fromUid: String?) {

    }

    override fun onTokenExpired() {

    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {

    }

}
