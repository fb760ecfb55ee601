/*
 * Koin definition function that creates MenuViewModel from the scope's FirebaseAnalytics and
 * Lingver only; definition parameters are not read.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.analytics.FirebaseAnalytics
import com.yariksoffice.lingver.Lingver
import com.zallerex.android.wouldyourather.features.menu.MenuViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppModuleAppModuleClosure1x4 : Function2<Scope, DefinitionParameters, MenuViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MenuViewModel {
        return MenuViewModel(scope.get<FirebaseAnalytics>(), scope.get<Lingver>())
    }
}
