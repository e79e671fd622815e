/*
 * Serializable user profile; the replaceable shared mInstance supplies the uid that RtmAgora uses
 * for RTM login.
 */
package com.rallaria.fitness.rtc.config

import java.io.Serializable

class Account : Serializable {
    var uid: Int = 0
    var coachId: Int = 0
    var nick: String = ""
    var faceUrl: String = ""
    var sid: String = ""
    var isCoachLogin: Boolean = false

    companion object {
        var mInstance: Account = Account()
    }
}
