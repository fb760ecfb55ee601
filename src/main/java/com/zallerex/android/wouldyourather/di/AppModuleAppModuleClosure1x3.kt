/*
 * Koin definition function that resolves AppSettings and FirebaseDatabase from the scope and
 * passes them to MyQuestionsViewModel in that order; any definition parameters given are not read.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.database.FirebaseDatabase
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.features.my_questions.MyQuestionsViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppModuleAppModuleClosure1x3 : Function2<Scope, DefinitionParameters, MyQuestionsViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MyQuestionsViewModel {
        return MyQuestionsViewModel(scope.get<AppSettings>(), scope.get<FirebaseDatabase>())
    }
}
