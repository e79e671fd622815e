package com.rallaria.fitness.utils

fun second2TimeFit(totalSeconds: Int, blank: String): String {
    val seconds = totalSeconds % 60
    val minutes = totalSeconds / 60 % 60
    val hours = totalSeconds / 3600

    // For example, 3725 gives 01:02:05 and 125 gives 02:05.
    return if (hours <= 0) "%1$02d:%2$02d".format(minutes, seconds)
    else "%1$02d:%2$02d:%3$02d".format(hours, minutes, seconds)
}
