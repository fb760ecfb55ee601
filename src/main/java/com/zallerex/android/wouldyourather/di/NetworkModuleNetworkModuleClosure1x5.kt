/*
 * Hands Koin the FirebaseMessaging from provideFirebaseMessaging. Both the scope and the
 * definition parameters given to invoke go unused.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.messaging.FirebaseMessaging

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x5 : Function2<Scope, DefinitionParameters, FirebaseMessaging> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseMessaging {
        return provideFirebaseMessaging()
    }
}
