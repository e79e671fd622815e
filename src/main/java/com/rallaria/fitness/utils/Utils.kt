/*
 * Helpers for formatting durations, reading screen size and converting dp to pixels, each with a
 * Context extension form that delegates to the plain function.
 */
package com.rallaria.fitness.utils

import android.content.Context

fun second2TimeFit(totalSeconds: Int, blank: String): String {
    val seconds = totalSeconds % 60
    val minutes = totalSeconds / 60 % 60
    val hours = totalSeconds / 3600

    // Hours show only when positive: 125 gives 02:05, 3725 gives 01:02:05.
    return if (hours <= 0) "%1$02d:%2$02d".format(minutes, seconds)
    else "%1$02d:%2$02d:%3$02d".format(hours, minutes, seconds)
}

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

// Rounds to the nearest pixel: 2dp at density 3 gives 6.
fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

/**
 * JvmName keeps each extension's JVM signature from clashing with the same-named top-level
 * function.
 */
@JvmName("screenWidth") fun Context.getScreenWidth(): Int = getScreenWidth(this)

@JvmName("screenHeight") fun Context.getScreenHeight(): Int = getScreenHeight(this)

@JvmName("dp2px") fun Context.dip2px(dp: Float): Int = dip2px(this, dp)
