/*
 * Parcelable course record whose parcel constructor reads courseId, courseName, startTime,
 * realStartTime, coverImg and status in the same order writeToParcel writes them. Reordering
 * either side shifts every later field.
 */
package com.rallaria.fitness.rtc.config

import android.os.Parcel
import android.os.Parcelable

class Course() : Parcelable{

    var courseId: Int = 0
    var courseName: String = ""
    var startTime: Long = 0
    var realStartTime: Long = 0
    var coverImg: String = ""
    var status: Int = 0

    constructor(parcel: Parcel) : this() {
        courseId = parcel.readInt()
        courseName = parcel.readString()
        // Both times are 64-bit Longs, so they use readLong and writeLong; reading them as Int
        // would misalign every field after them.
        startTime = parcel.readLong()
        realStartTime = parcel.readLong()
        coverImg = parcel.readString()
        status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(courseId)
        parcel.writeString(courseName)
        parcel.writeLong(startTime)
        parcel.writeLong(realStartTime)
        parcel.writeString(coverImg)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Course> {
        override fun createFromParcel(parcel: Parcel): Course {
            return Course(parcel)
        }

        override fun newArray(size: Int): Array<Course?> {
            return arrayOfNulls(size)
        }
    }
}
