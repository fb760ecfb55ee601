/*
 * Function object that resolves an AddViewModel from the global Koin container for the given
 * lifecycle owner, passing on the optional qualifier and parameter definition.
 */
package com.zallerex.android.wouldyourather.features.add

import androidx.lifecycle.LifecycleOwner

import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AddFragmentSpecialInlinedViewModelClosure(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val scope: Scope,
    private val parameters: ParametersDefinition?
) : () -> AddViewModel {

    override operator fun invoke(): AddViewModel {
        // GlobalContext.get() reads the globally started Koin instance, so Koin must be started
        // before this is invoked; each call asks Koin again.
        return GlobalContext.get().koin.getViewModel(
            ViewModelParameters(
                AddViewModel::class,
                owner,
                qualifier,
                null,
                parameters
            )
        )
    }
}
