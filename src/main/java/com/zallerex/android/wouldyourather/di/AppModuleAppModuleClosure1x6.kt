/*
 * Koin definition function that builds QuizAddViewModel from AppSettings, FirebaseDatabase and
 * FirebaseInstanceId resolved from the scope, the same three that AddViewModel receives;
 * definition parameters are not read.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.features.quizzes.quiz_add.QuizAddViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppModuleAppModuleClosure1x6 : Function2<Scope, DefinitionParameters, QuizAddViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): QuizAddViewModel {
        return QuizAddViewModel(scope.get<AppSettings>(), scope.get<FirebaseDatabase>(), scope.get<FirebaseInstanceId>())
    }
}
