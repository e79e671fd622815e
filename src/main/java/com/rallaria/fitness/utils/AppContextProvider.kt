/*
 * Keeps the application Context globally; context stays null until init runs.
 */
package com.rallaria.fitness.utils

import android.app.Application
import android.content.Context

object AppContextProvider {

    var context: Application? = null

    fun init(cx: Context) {
        context = cx.applicationContext as Application
    }
}
