/*
 * Adds repFactor to a question's "rep" value in the Realtime Database when run as a suspend
 * function that takes a CoroutineScope, which it does not use. It reads the view model's questions
 * node once. It writes only if that node has a child under the question's id that parses as a
 * Question. When the write completes it ends the view model's progress, and on success it also
 * posts NO_ERROR and passes the question to updateSharedPrefsList.
 */
package com.zallerex.android.wouldyourather.features.main

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.zallerex.android.wouldyourather.models.Question
import kotlinx.coroutines.CoroutineScope

internal class MainViewModelRepQuestionProcessClosure2(
    private val viewModel: MainViewModel,
    private val question: Question,
    private val repFactor: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        viewModel.questionsRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                // When the id is absent, or its value parses to null, nothing is written and none
                // of the completion steps below run.
                if (snapshot.hasChild(question.id)) {

                    val remoteQuestion = snapshot.child(question.id)
                        .getValue(object : GenericTypeIndicator<Question>() {})

                    remoteQuestion?.let {
                        //Got remote question, add to its rep on server
                        viewModel.questionsRef.child(question.id).child("rep").setValue(ServerValue.increment(repFactor.toLong()))
                            .addOnCompleteListener {
                                // Progress ends whether the write failed or succeeded; only a
                                // successful write reaches the error event and the shared
                                // preferences update.
                                viewModel.progressData.endProgress()

                                if (it.isSuccessful) {
                                    viewModel.errorEvent.postValue(MainViewModel.ErrorEvent.NO_ERROR)
                                    viewModel.updateSharedPrefsList(arrayListOf(question))
                                }
                            }
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
    }
}
