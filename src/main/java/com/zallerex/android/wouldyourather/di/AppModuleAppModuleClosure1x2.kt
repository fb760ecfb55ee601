/*
 * Koin definition function that builds AddViewModel from the scope's AppSettings, FirebaseDatabase
 * and FirebaseInstanceId, in that order. The definition parameters are not read, so callers cannot
 * pass values in.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.features.add.AddViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppModuleAppModuleClosure1x2 : Function2<Scope, DefinitionParameters, AddViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AddViewModel {
        return AddViewModel(scope.get<AppSettings>(), scope.get<FirebaseDatabase>(), scope.get<FirebaseInstanceId>())
    }
}
