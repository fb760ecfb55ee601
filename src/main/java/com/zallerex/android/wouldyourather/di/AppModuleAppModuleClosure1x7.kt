/*
 * Koin definition function that builds QuizPlayViewModel with only the scope's FirebaseDatabase;
 * definition parameters are not read.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.database.FirebaseDatabase
import com.zallerex.android.wouldyourather.features.quizzes.quiz_play.QuizPlayViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppModuleAppModuleClosure1x7 : Function2<Scope, DefinitionParameters, QuizPlayViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): QuizPlayViewModel {
        return QuizPlayViewModel(scope.get<FirebaseDatabase>())
    }
}
