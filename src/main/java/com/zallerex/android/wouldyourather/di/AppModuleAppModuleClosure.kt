/*
 * Registers the app's eight ViewModel definitions on the Koin module it receives. Seven
 * definitions are objects passed as the definition argument, and the quick-send one is built
 * inline from three dependencies taken from the container. Nothing is created here, since Koin
 * runs a definition only when that ViewModel is requested.
 */
package com.zallerex.android.wouldyourather.di

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.features.add.AddViewModel
import com.zallerex.android.wouldyourather.features.add.quick_dialog.QuickSendQuestionViewModel
import com.zallerex.android.wouldyourather.features.main.MainViewModel
import com.zallerex.android.wouldyourather.features.menu.MenuViewModel
import com.zallerex.android.wouldyourather.features.my_questions.MyQuestionsViewModel
import com.zallerex.android.wouldyourather.features.quizzes.quiz_add.QuizAddViewModel
import com.zallerex.android.wouldyourather.features.quizzes.quiz_list.QuizzesViewModel
import com.zallerex.android.wouldyourather.features.quizzes.quiz_play.QuizPlayViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Implements the function type that module(moduleDeclaration = ...) expects, so AppModule can pass
 * this object directly.
 */
internal object AppModuleAppModuleClosure : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.viewModel<MainViewModel>(definition = AppModuleAppModuleClosure1x1)
        module.viewModel<AddViewModel>(definition = AppModuleAppModuleClosure1x2)
        module.viewModel<MyQuestionsViewModel>(definition = AppModuleAppModuleClosure1x3)
        module.viewModel<MenuViewModel>(definition = AppModuleAppModuleClosure1x4)
        module.viewModel<QuizzesViewModel>(definition = AppModuleAppModuleClosure1x5)
        module.viewModel<QuizAddViewModel>(definition = AppModuleAppModuleClosure1x6)
        module.viewModel<QuizPlayViewModel>(definition = AppModuleAppModuleClosure1x7)
        // Each get resolves when the ViewModel is created, and a missing definition for any of the
        // three types makes that request fail.
        module.viewModel { QuickSendQuestionViewModel(get<AppSettings>(), get<FirebaseDatabase>(), get<FirebaseInstanceId>()) }
    }
}
