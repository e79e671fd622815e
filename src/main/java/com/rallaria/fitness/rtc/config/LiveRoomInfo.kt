/*
 * Bundles a channel name and course id with their push and pull URLs.
 */
package com.rallaria.fitness.rtc.config

data class LiveRoomInfo(
    var channelName: String,
    var courseId: Int,
    var pushUrl: String,
    var pullUrl: String
)
