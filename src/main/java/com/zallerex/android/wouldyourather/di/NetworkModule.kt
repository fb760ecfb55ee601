/*
 * Declares the Koin module networkModule and top-level provider functions for Firebase services,
 * the Lingver instance, a MyFirebaseMessagingService and the app's SharedPreferences. The
 * definition objects in this package call these functions and resolve a Context from the Koin
 * scope for the two that need one. Six functions return a library getInstance() result, while
 * provideMyFirebaseMessagingService builds a new object on each call.
 */
package com.zallerex.android.wouldyourather.di

import android.content.Context
import android.content.SharedPreferences

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zallerex.android.wouldyourather.common.MyFirebaseMessagingService
import com.yariksoffice.lingver.Lingver

import org.koin.dsl.module

val networkModule = module(moduleDeclaration = NetworkModuleNetworkModuleClosure)

fun provideFirebaseInstanceId(): FirebaseInstanceId {
    return FirebaseInstanceId.getInstance()
}

fun provideLingver(): Lingver {
    return Lingver.getInstance()
}

fun provideMyFirebaseMessagingService(): MyFirebaseMessagingService {
    return MyFirebaseMessagingService()
}


fun provideFirebaseAnalytics(context: Context): FirebaseAnalytics {
    return FirebaseAnalytics.getInstance(context)
}

fun provideFirebaseMessaging(): FirebaseMessaging {
    return FirebaseMessaging.getInstance()
}

fun provideFirebaseRemoteConfig(): FirebaseRemoteConfig {
    return FirebaseRemoteConfig.getInstance()
}

fun provideFirebase(): FirebaseDatabase {
    return FirebaseDatabase.getInstance()
}

fun provideSharedPreferences(context: Context): SharedPreferences {
    // Opens the private preferences file named "User". Android returns the same SharedPreferences
    // object for the same name, so every caller shares its state.
    return context.getSharedPreferences("User", Context.MODE_PRIVATE)
}
