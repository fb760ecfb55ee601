/*
 * Supplies the FirebaseRemoteConfig from provideFirebaseRemoteConfig. It needs nothing from the
 * scope and ignores the definition parameters passed in.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x3 : Function2<Scope, DefinitionParameters, FirebaseRemoteConfig> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseRemoteConfig {
        return provideFirebaseRemoteConfig()
    }
}
