/*
 * Fetches remote config and publishes the menu title, the title action and the latest version JSON
 * through the view model's live data. The returned Task lets the caller await the fetch, while the
 * listeners post results from its callbacks.
 */
package com.zallerex.android.wouldyourather.features.main

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope

internal class MainViewModelGetRemoteConfigClosure2(
    private val viewModel: MainViewModel
) : suspend (CoroutineScope) -> Task<Void> {

    override suspend fun invoke(scope: CoroutineScope): Task<Void> {

        return viewModel.remoteConfig.fetch(1200)
            .addOnCompleteListener {
                val configString = viewModel.remoteConfig.getString("menu_title")
                val titleAction = viewModel.remoteConfig.getString("menu_title_action")

                viewModel.remoteConfigData.postValue(Pair(configString, titleAction))

                val latestVersionJson = viewModel.remoteConfig.getString("version_json")
                viewModel.latestVersionData.postValue(latestVersionJson)
            }
            .addOnCanceledListener {
                viewModel.errorEvent.postValue(MainViewModel.ErrorEvent.CONNECTION_FAILED_ERROR)
            }
    }
}
