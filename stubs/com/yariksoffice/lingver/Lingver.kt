// Stand-in for com.yariksoffice.lingver.Lingver: keeps the chosen app language and applies it to the app and its activities.
package com.yariksoffice.lingver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import java.util.Locale

class Lingver private constructor(private val prefs: SharedPreferences, language: String) {
    private var locale = Locale(language)

    fun getLocale(): Locale = locale

    fun getLanguage(): String = locale.language

    fun setLocale(context: Context, language: String) {
        prefs.edit().putString(KEY, language).apply()
        locale = Locale(language)
        apply(context.applicationContext.resources)
        apply(context.resources)
    }

    private fun apply(res: Resources) {
        Locale.setDefault(locale)
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        res.updateConfiguration(config, res.displayMetrics)
    }

    companion object {
        private const val KEY = "language"
        private var instance: Lingver? = null

        @JvmStatic
        fun getInstance(): Lingver = instance ?: throw IllegalStateException("Lingver.init was not called")

        @JvmStatic
        fun init(application: Application, defaultLanguage: String): Lingver {
            val prefs = application.getSharedPreferences("lingver", Context.MODE_PRIVATE)
            val lingver = Lingver(prefs, prefs.getString(KEY, null) ?: defaultLanguage)
            instance = lingver
            lingver.apply(application.resources)
            // Here the locale is reapplied only when an activity is created, while the library
            // also registers component callbacks that put the chosen locale back after a
            // configuration change.
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = lingver.apply(activity.resources)
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
            return lingver
        }
    }
}
