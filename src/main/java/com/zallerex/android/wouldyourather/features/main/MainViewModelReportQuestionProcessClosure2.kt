/*
 * Reports a question by writing it under the reported-questions reference, then reacts to the
 * result of that write. On success it posts no-error, appends the question to the locally saved
 * reported list, navigates to the reported screen and records the report rep. Cancellation and
 * other failures post distinct errors. Progress is ended in each callback.
 */
package com.zallerex.android.wouldyourather.features.main

import com.google.android.gms.tasks.Task
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.models.Question
import kotlinx.coroutines.CoroutineScope

internal class MainViewModelReportQuestionProcessClosure2(
    private val viewModel: MainViewModel,
    private val question: Question
) : suspend (CoroutineScope) -> Task<Void> {

    override suspend fun invoke(scope: CoroutineScope): Task<Void> {

        // Read before the write so that the success callback can append to this list and save it
        // back.
        var reportedQuestions = viewModel.appSettings.getReportedQuestions()

        // Keyed by question id, so reporting the same question again overwrites the same node.
        return viewModel.reportedQuestionsRef.child(question.id).setValue(question)
            .addOnCompleteListener {
                viewModel.progressData.endProgress()

                if (it.isSuccessful) {
                    viewModel.errorEvent.postValue(MainViewModel.ErrorEvent.NO_ERROR)

                    //save the question to local preferences
                    reportedQuestions.add(question)
                    viewModel.appSettings.setReportedQuestions(reportedQuestions)

                    viewModel.navigationEvent.postValue(MainViewModel.NavigationEvent.YouReportedQuestion())
                    viewModel.repQuestion(question, Constants.REP_REPORTED_CLICK)
                } else if (it.isCanceled) {
                    viewModel.errorEvent.postValue(MainViewModel.ErrorEvent.CANCELED_ERROR)
                } else {
                    viewModel.errorEvent.postValue(MainViewModel.ErrorEvent.UNKNOWN_ERROR)
                }
            }
            .addOnCanceledListener {
                viewModel.progressData.endProgress()
                viewModel.errorEvent.postValue(MainViewModel.ErrorEvent.CONNECTION_FAILED_ERROR)
            }
    }
}
