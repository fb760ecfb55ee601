/*
 * Koin definition for SharedPreferences that resolves a Context from the scope, so a Context must
 * be resolvable there. Its definition parameters are ignored.
 */
package com.zallerex.android.wouldyourather.di

import android.content.Context
import android.content.SharedPreferences

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x1 : Function2<Scope, DefinitionParameters, SharedPreferences> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SharedPreferences {
        return provideSharedPreferences(scope.get<Context>())
    }
}
