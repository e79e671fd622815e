/*
 * Parcelable coach profile with follow state. The parcel constructor must read fields in exactly
 * the order writeToParcel writes them: followed, coachId, uid, nick, faceUrl.
 */
package com.rallaria.fitness.rtc.config

import android.os.Parcel
import android.os.Parcelable

class Coach() : Parcelable{

    var uid: Int = 0
    var coachId: Int = 0
    var followed: Boolean = false
    var nick: String = ""
    var faceUrl: String = ""


    constructor(parcel: Parcel) : this() {
        // followed travels as one byte: true is written as 1, and any nonzero byte reads back as
        // true.
        followed = parcel.readByte() != 0.toByte()
        coachId = parcel.readInt()
        uid = parcel.readInt()
        nick = parcel.readString()
        faceUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (followed) 1 else 0)
        parcel.writeInt(coachId)
        parcel.writeInt(uid)
        parcel.writeString(nick)
        parcel.writeString(faceUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Coach> {
        override fun createFromParcel(parcel: Parcel): Coach {
            return Coach(parcel)
        }

        override fun newArray(size: Int): Array<Coach?> {
            return arrayOfNulls(size)
        }
    }
}
