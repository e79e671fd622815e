/*
 * Groups a live session's coach, course and user list, and makes them Parcelable so they can
 * travel inside Live. The three fields are written and read back in one fixed order.
 */
package com.rallaria.fitness.rtc.config

import android.os.Parcel
import android.os.Parcelable

class LiveDetail() :Parcelable{
    var coach: Coach? = null
    var course: Course? = null
    var userList:ArrayList<User>? = ArrayList();

    constructor(parcel: Parcel) : this() {
        coach = parcel.readParcelable(Coach::class.java.classLoader)
        course = parcel.readParcelable(Course::class.java.classLoader)
        // The list is read with User's class loader so that each element is rebuilt through
        // User.CREATOR, keeping the order it was written in.
        userList = parcel.readArrayList(User::class.java.classLoader) as ArrayList<User>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(coach, flags)
        parcel.writeParcelable(course, flags)
        parcel.writeList(userList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveDetail> {
        override fun createFromParcel(parcel: Parcel): LiveDetail {
            return LiveDetail(parcel)
        }

        override fun newArray(size: Int): Array<LiveDetail?> {
            return arrayOfNulls(size)
        }
    }

}
