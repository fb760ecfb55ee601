/*
 * Supplies MainViewModel as a callable function: each invoke asks the global Koin instance for the
 * view model tied to the stored lifecycle owner, passing on the optional qualifier and parameter
 * definition.
 */
package com.zallerex.android.wouldyourather.features.main

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.core.context.GlobalContext
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves the [MainViewModel] through Koin for the given lifecycle owner.
 */
class MainFragmentSpecialInlinedViewModelClosure(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val scope: Scope, private val parameters: ParametersDefinition?) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // Koin must already be started before invoke is called, because the lookup goes through
        // the global context.
        return GlobalContext.get().koin.getViewModel(
            ViewModelParameters(
                MainViewModel::class,
                owner,
                qualifier,
                null,
                parameters
            )
        )
    }
}
