/*
 * A standalone main that checks Gson can map a sample session JSON payload onto LiveDetail, then
 * prints the parsed object serialized back to JSON.
 */
package com.rallaria.fitness.rtc.config

import com.google.gson.Gson

fun main() {
    // The sample nests a coach object and a course object and gives an empty userList, so it
    // exercises both nested objects and an empty list; Gson skips any key that has no matching
    // field.
    val string="{\n" +
            "\t\"coach\": {\n" +
            "\t\t\"coachId\": 12,\n" +
            "\t\t\"faceUrl\": \"\",\n" +
            "\t\t\"nick\": \"nick22222221\",\n" +
            "\t\t\"birthday\": \"\",\n" +
            "\t\t\"headerBgUrl\": \"\",\n" +
            "\t\t\"uid\": 0,\n" +
            "\t\t\"realName\": \"\",\n" +
            "\t\t\"gender\": \"\",\n" +
            "\t\t\"title\": \"\",\n" +
            "\t\t\"intro\": \"\",\n" +
            "\t\t\"status\": 0,\n" +
            "\t\t\"winningHistory\": \"\",\n" +
            "\t\t\"idNumber\": \"\",\n" +
            "\t\t\"idAuth\": 0\n" +
            "\t},\n" +
            "\t\"course\": {\n" +
            "\t\t\"courseId\": 14,\n" +
            "\t\t\"courseName\": \"liandao\",\n" +
            "\t\t\"coverImg\": \"https://images.example/imgTxtMsg/pushMessagePicture/8a5dd90dcd404236b5e2d9d86d913e71.jpg\",\n" +
            "\t\t\"coachId\": 12,\n" +
            "\t\t\"startTime\": 1583070134,\n" +
            "\t\t\"endTime\": 1583073742,\n" +
            "\t\t\"realStartTime\": 0,\n" +
            "\t\t\"studentAmount\": 50,\n" +
            "\t\t\"joinCount\": \"\",\n" +
            "\t\t\"applyCount\": 0,\n" +
            "\t\t\"status\": 3,\n" +
            "\t\t\"favorCount\": 0,\n" +
            "\t\t\"content\": \"\",\n" +
            "\t\t\"intro\": \"\",\n" +
            "\t\t\"appropriate\": \"\",\n" +
            "\t\t\"attention\": \"\"\n" +
            "\t},\n" +
            "\t\"userList\": []\n" +
            "}"
    // Gson creates the object through the no-argument constructor and then sets its fields by
    // reflection, so the Parcel constructor is never used. The empty JSON array replaces the
    // default list with a new empty one.
    val liveDetail = Gson().fromJson(string, LiveDetail::class.java)
    // LiveDetail is not a data class, so it is written back out as JSON to show the parsed values.
    println(Gson().toJson(liveDetail))
}
