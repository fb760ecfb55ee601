/*
 * Koin definition function for QuizzesViewModel. Its argument order differs from the other
 * builders, with FirebaseDatabase first and AppSettings second, matching this constructor.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.database.FirebaseDatabase
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.features.quizzes.quiz_list.QuizzesViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppModuleAppModuleClosure1x5 : Function2<Scope, DefinitionParameters, QuizzesViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): QuizzesViewModel {
        return QuizzesViewModel(scope.get<FirebaseDatabase>(), scope.get<AppSettings>())
    }
}
