/*
 * Yields a MyFirebaseMessagingService through provideMyFirebaseMessagingService, which constructs
 * a new object on every invocation rather than reusing one. The scope and parameters are unused.
 */
package com.zallerex.android.wouldyourather.di

import com.zallerex.android.wouldyourather.common.MyFirebaseMessagingService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NetworkModuleNetworkModuleClosure1x6 : Function2<Scope, DefinitionParameters, MyFirebaseMessagingService> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MyFirebaseMessagingService {
        return provideMyFirebaseMessagingService()
    }
}
