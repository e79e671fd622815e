/*
 * Describes one participant in the live room: a uid, a name, and the free, video-mute and
 * voice-mute flags. It is made Parcelable so it can be passed between Android components.
 */
package com.rallaria.fitness.rtc.config

import android.os.Parcel
import android.os.Parcelable

data class LiveUser(
        var uid: Int,
        var name: String,
        var free: Boolean,
        var muteVideo:Boolean,
        var muteVoice:Boolean
        ) : Parcelable {
    /**
     * Arguments are read in the same order writeToParcel writes them: uid, then name, then the
     * three flags as bytes, where any nonzero byte means true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()) {
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(uid)
        parcel.writeString(name)
        parcel.writeByte(if (free) 1 else 0)
        parcel.writeByte(if (muteVideo) 1 else 0)
        parcel.writeByte(if (muteVoice) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveUser> {
        override fun createFromParcel(parcel: Parcel): LiveUser {
            return LiveUser(parcel)
        }

        override fun newArray(size: Int): Array<LiveUser?> {
            return arrayOfNulls(size)
        }
    }

}
