package com.rallaria.fitness

import android.app.Application
import android.content.Context

import com.rallaria.fitness.plugins.ufile.Ufile
import com.rallaria.fitness.utils.AppContextProvider

class MyApplication : Application() {

    companion object {
        /**
         * The application, set in onCreate; the Agora engine and RTM client are created with it.
         */
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        AppContextProvider.init(this)
        Ufile.configure()
    }
}
