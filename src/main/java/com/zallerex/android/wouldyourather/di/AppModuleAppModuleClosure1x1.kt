/*
 * Koin definition function that builds MainViewModel. It resolves AppSettings, FirebaseDatabase,
 * FirebaseRemoteConfig, FirebaseMessaging, FirebaseAnalytics and Lingver from the scope in
 * constructor order. The definition parameters are not read, and each get fails if its type has no
 * definition in the started modules.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.yariksoffice.lingver.Lingver
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.features.main.MainViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppModuleAppModuleClosure1x1 : Function2<Scope, DefinitionParameters, MainViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MainViewModel {
        return MainViewModel(scope.get<AppSettings>(), scope.get<FirebaseDatabase>(), scope.get<FirebaseRemoteConfig>(),
            scope.get<FirebaseMessaging>(), scope.get<FirebaseAnalytics>(), scope.get<Lingver>())
    }
}
