/*
 * One entry of LiveDetail's userList, holding a uid, nick, face URL and student number, made
 * Parcelable so it can travel inside that list.
 */
package com.rallaria.fitness.rtc.config

import android.os.Parcel
import android.os.Parcelable

class User() : Parcelable{
    var uid: Int =0
    var nick: String?=null
    var faceUrl: String?=null
    /**
     * isOnline is a val that is left out of the parcel, so a User rebuilt from a Parcel keeps 0
     * here.
     */
    val isOnline: Int =0
    var stuNo: Int = 0

    /**
     * Reads uid, nick, faceUrl and stuNo in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        uid = parcel.readInt()
        nick = parcel.readString()
        faceUrl = parcel.readString()
        stuNo = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(uid)
        parcel.writeString(nick)
        parcel.writeString(faceUrl)
        parcel.writeInt(stuNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
