/*
 * Returns the FirebaseDatabase from provideFirebase. It does no lookups in the scope and makes no
 * use of the supplied definition parameters.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.database.FirebaseDatabase

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x4 : Function2<Scope, DefinitionParameters, FirebaseDatabase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseDatabase {
        return provideFirebase()
    }
}
