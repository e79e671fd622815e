/*
 * Single-method callback, onMute, with no arguments or return value.
 */
package com.rallaria.fitness.rtc.config

interface AllMuteCallback {
    fun onMute()
}
