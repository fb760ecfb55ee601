/*
 * Empty suspend body that accepts a coroutine scope, does nothing and returns immediately.
 */
package com.zallerex.android.wouldyourather.features.main

import kotlinx.coroutines.CoroutineScope

internal class MainViewModelAddListObservationClosure2 : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
    }
}
