/*
 * Holds the state of one live session: its tokens, push and pull URLs, session details, the user's
 * identity, the camera direction, the voice and video switches, the screen orientation, and the
 * mute-all and barrage flags. It is Parcelable so it can be passed between Android components. A
 * Parcel stores no field names, so the Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them. CREATOR is what the framework calls to rebuild an instance.
 */
package com.rallaria.fitness.rtc.config

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

class Live() : Parcelable {
    var token: Token? = null
    var pushUrl: String=""
    var pullUrl: String=""
    var liveDetail: LiveDetail? = null
    var identity: Int = 0
    var cameraDirection: Int = FRONT_FACING
    var openVoice: Boolean = true
    var openVideo: Boolean = true
    var mCurrentOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    var muteAll:Boolean = false
    var openBarrage: Boolean = false

    constructor(parcel: Parcel) : this() {
        // The nested Token and LiveDetail are rebuilt with their own class loaders, and a null
        // that writeParcelable wrote comes back as null.
        token = parcel.readParcelable(Token::class.java.classLoader)
        pushUrl = parcel.readString()
        pullUrl = parcel.readString()
        liveDetail = parcel.readParcelable(LiveDetail::class.java.classLoader)
        identity = parcel.readInt()
        cameraDirection = parcel.readInt()
        // Each Boolean travels as one byte; writeToParcel writes 1 or 0, and any nonzero byte
        // reads back as true.
        openVoice = parcel.readByte() != 0.toByte()
        openVideo = parcel.readByte() != 0.toByte()
        mCurrentOrientation = parcel.readInt()
        muteAll=  parcel.readByte() != 0.toByte()
        openBarrage=  parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(token, flags)
        parcel.writeString(pushUrl)
        parcel.writeString(pullUrl)
        parcel.writeParcelable(liveDetail, flags)
        parcel.writeInt(identity)
        parcel.writeInt(cameraDirection)
        parcel.writeByte(if (openVoice) 1 else 0)
        parcel.writeByte(if (openVideo) 1 else 0)
        parcel.writeInt(mCurrentOrientation)
        parcel.writeByte(if (muteAll) 1 else 0)
        parcel.writeByte(if (openBarrage) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Live> {
        override fun createFromParcel(parcel: Parcel): Live {
            return Live(parcel)
        }

        override fun newArray(size: Int): Array<Live?> {
            return arrayOfNulls(size)
        }
    }
}
