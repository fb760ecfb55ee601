package com.zallerex.android.wouldyourather.features.my_questions

import androidx.lifecycle.LifecycleOwner
import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class MyQuestionsFragmentSpecialInlinedViewModelClosure(
        /**
         * the owner the view model is bound to
         */
        private val owner: LifecycleOwner,
        /**
         * the definition name of the [MyQuestionsViewModel] we want to inject
         */
        private val qualifier: Qualifier?,
        /**
         * the scope the view model is resolved in
         */
        private val scope: Scope,
        /**
         * the parameters' definition - provide some parameters for the view model
         */
        private val parameters: ParametersDefinition?
) : Function0<MyQuestionsViewModel> {

    /**
     * invoke the creation of the [MyQuestionsViewModel] instance
     */
    override fun invoke(): MyQuestionsViewModel {
        val koin = GlobalContext.get().koin
        return koin.getViewModel(ViewModelParameters(
                MyQuestionsViewModel::class,owner, qualifier, null, parameters))
    }
}
