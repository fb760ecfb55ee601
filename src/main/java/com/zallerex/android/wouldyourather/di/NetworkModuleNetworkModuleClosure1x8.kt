/*
 * Returns the Lingver instance from provideLingver. It reads nothing from the scope or the
 * definition parameters.
 */
package com.zallerex.android.wouldyourather.di

import com.yariksoffice.lingver.Lingver

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x8 : Function2<Scope, DefinitionParameters, Lingver> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Lingver {
        return provideLingver()
    }
}
