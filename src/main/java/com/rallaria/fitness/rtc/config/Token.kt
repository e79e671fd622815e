/*
 * Holds a session's RTC and RTM token strings and parcels them as two strings, with the RTC token
 * first.
 */
package com.rallaria.fitness.rtc.config

import android.os.Parcel
import android.os.Parcelable

class Token() :Parcelable{
    var rtcToken: String = ""
    var rtmToken: String=""

    /**
     * Both fields are strings, so reading them in a different order from writeToParcel would swap
     * the tokens without any error.
     */
    constructor(parcel: Parcel) : this() {
        rtcToken = parcel.readString()
        rtmToken = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rtcToken)
        parcel.writeString(rtmToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Token> {
        override fun createFromParcel(parcel: Parcel): Token {
            return Token(parcel)
        }

        override fun newArray(size: Int): Array<Token?> {
            return arrayOfNulls(size)
        }
    }

}
