/*
 * Produces FirebaseAnalytics by resolving a Context from the scope and passing it to
 * provideFirebaseAnalytics, so resolution fails unless a Context is available. Parameters are
 * ignored.
 */
package com.zallerex.android.wouldyourather.di

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x7 : Function2<Scope, DefinitionParameters, FirebaseAnalytics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseAnalytics {
        return provideFirebaseAnalytics(scope.get<Context>())
    }
}
