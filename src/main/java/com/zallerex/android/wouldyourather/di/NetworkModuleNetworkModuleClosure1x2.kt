/*
 * Constructs a new AppSettings around whatever SharedPreferences the scope resolves, such as the
 * "User" preferences from provideSharedPreferences. The definition parameters are never read.
 */
package com.zallerex.android.wouldyourather.di

import android.content.SharedPreferences

import com.zallerex.android.wouldyourather.common.AppSettings

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x2 : Function2<Scope, DefinitionParameters, AppSettings> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppSettings {
        return AppSettings(scope.get<SharedPreferences>())
    }
}
