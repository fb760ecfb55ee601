/*
 * Loads one question by id from the questions reference and publishes it through the view model.
 * Progress starts before the single-value read and ends in either callback. If the question is
 * missing, the full list is reloaded and a wrong-id error is posted. If it is found, it is
 * recorded with the deep-link rep and posted as a one-item list.
 */
package com.zallerex.android.wouldyourather.features.main

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.models.Question
import kotlinx.coroutines.CoroutineScope

internal class MainViewModelGetQuestionProcessClosure2(
    private val viewModel: MainViewModel,
    private val questionId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        viewModel.progressData.startProgress()

        viewModel.questionsRef.child(questionId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                viewModel.progressData.endProgress()

                // The type indicator lets Firebase map the snapshot to a Question; a null result
                // means no data exists at that id.
                val question = dataSnapshot.getValue(object : GenericTypeIndicator<Question>() {})

                if (question == null) {
                    viewModel.getQuestionsList()
                    viewModel.errorEvent.postValue(MainViewModel.ErrorEvent.WRONG_QUESTION_ID)
                    return
                }

                viewModel.repQuestion(question, Constants.REP_DEEP_LINKED_CLICK)
                viewModel.questionListData.postValue(arrayListOf(question))
            }

            override fun onCancelled(error: DatabaseError) {
                viewModel.progressData.endProgress()
                viewModel.errorEvent.postValue(MainViewModel.ErrorEvent.CONNECTION_FAILED_ERROR)
            }
        })
    }
}
