/*
 * Reports a question as a suspend function object that takes a CoroutineScope. It writes the
 * question under its id in the view model's reported-questions reference and returns that write
 * Task, whose listeners end the progress indicator and post error or navigation events to the view
 * model.
 */
package com.zallerex.android.wouldyourather.features.my_questions

import com.google.android.gms.tasks.Task
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.models.Question
import kotlinx.coroutines.CoroutineScope

class MyQuestionsViewModelReportQuestionProcessClosure2(
    private val model: MyQuestionsViewModel,
    private val question: Question
) : suspend (CoroutineScope) -> Task<Void> {

    override suspend fun invoke(scope: CoroutineScope): Task<Void> {
        // The saved list is read before the write starts, so on success the question is appended
        // to this earlier snapshot and the whole list is saved back.
        val reportedQuestions = model.appSettings.getReportedQuestions()
        model.progressData.startProgress()
        return model.reportedQuestionsRef.child(question.id).setValue(question)
            .addOnCompleteListener {
                model.progressData.endProgress()
                // On success it posts NO_ERROR first, then records the question locally, navigates
                // and sends the reported-click rep.
                if (it.isSuccessful) {
                    model.errorEvent.postValue(MyQuestionsViewModel.ErrorEvent.NO_ERROR)
                    reportedQuestions.add(question)
                    model.appSettings.setReportedQuestions(reportedQuestions)
                    model.navigationEvent.postValue(MyQuestionsViewModel.NavigationEvent.YouReportedQuestion())
                    model.repQuestion(question, Constants.REP_REPORTED_CLICK)
                } else if (it.isCanceled) {
                    model.errorEvent.postValue(MyQuestionsViewModel.ErrorEvent.CANCELED_ERROR)
                } else {
                    model.errorEvent.postValue(MyQuestionsViewModel.ErrorEvent.UNKNOWN_ERROR)
                }
            }
            .addOnCanceledListener {
                model.progressData.endProgress()
                model.errorEvent.postValue(MyQuestionsViewModel.ErrorEvent.CONNECTION_FAILED_ERROR)
            }
    }
}
