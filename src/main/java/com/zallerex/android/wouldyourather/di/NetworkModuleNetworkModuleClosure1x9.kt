/*
 * Returns the FirebaseInstanceId from provideFirebaseInstanceId without touching the scope or the
 * definition parameters handed to invoke.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.iid.FirebaseInstanceId

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x9 : Function2<Scope, DefinitionParameters, FirebaseInstanceId> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseInstanceId {
        return provideFirebaseInstanceId()
    }
}
