/*
 * Initialises Lingver with "en" as the default language, then starts Koin with the application
 * context and the app and network modules, all before any activity is created.
 */
package com.zallerex.android.wouldyourather

import android.app.Application
import com.yariksoffice.lingver.Lingver
import com.zallerex.android.wouldyourather.di.appModule
import com.zallerex.android.wouldyourather.di.networkModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class WouldYouRatherApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Lingver.init(this, "en")
        startKoin {
            androidContext(this@WouldYouRatherApplication)
            modules(listOf(appModule, networkModule))
        }
    }
}
