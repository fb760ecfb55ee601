/*
 * Acts as the body of a Koin module: invoked with a Module, it registers one definition per type,
 * each built by its own definition object.
 */
package com.zallerex.android.wouldyourather.di

import android.content.SharedPreferences
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.common.MyFirebaseMessagingService
import com.yariksoffice.lingver.Lingver
import org.koin.core.module.Module

// Declares the app-wide definitions; everything is a singleton except AppSettings
internal object NetworkModuleNetworkModuleClosure : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Koin builds a single definition once, on first request, and hands every later request
        // that same instance.
        module.single<SharedPreferences>(definition = NetworkModuleNetworkModuleClosure1x1)
        // Factory makes Koin build a new AppSettings on each request, so any state an instance
        // holds is not shared between the classes that receive it.
        module.factory<AppSettings>(definition = NetworkModuleNetworkModuleClosure1x2)
        module.single<FirebaseRemoteConfig>(definition = NetworkModuleNetworkModuleClosure1x3)
        module.single<FirebaseDatabase>(definition = NetworkModuleNetworkModuleClosure1x4)
        module.single<FirebaseMessaging>(definition = NetworkModuleNetworkModuleClosure1x5)
        module.single<MyFirebaseMessagingService>(definition = NetworkModuleNetworkModuleClosure1x6)
        module.single<FirebaseAnalytics>(definition = NetworkModuleNetworkModuleClosure1x7)
        module.single<Lingver>(definition = NetworkModuleNetworkModuleClosure1x8)
        module.single<FirebaseInstanceId>(definition = NetworkModuleNetworkModuleClosure1x9)
    }
}
