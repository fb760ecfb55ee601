package com.zallerex.android.wouldyourather.features.add

import androidx.lifecycle.LifecycleOwner

import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.getViewModel
import org.koin.androidx.viewmodel.ext.android.getKoin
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
        return owner.getKoin().getViewModel(
            ViewModelParameters(
                AddViewModel::class,
                owner,
                scope,
                qualifier,
                null,
                parameters
            )
        )
    }
}
