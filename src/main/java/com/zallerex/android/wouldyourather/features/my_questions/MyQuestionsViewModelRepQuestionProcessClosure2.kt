/*
 * Applies a reputation change to one stored question: a single read of the questions node checks
 * that the question's id is present, then the server adds repFactor to its rep field. After a
 * successful write, NO_ERROR is posted and the local question is saved to shared preferences.
 */
package com.zallerex.android.wouldyourather.features.my_questions

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.zallerex.android.wouldyourather.models.Question
import kotlinx.coroutines.CoroutineScope

class MyQuestionsViewModelRepQuestionProcessClosure2(
    private val model: MyQuestionsViewModel,
    private val question: Question,
    private val repFactor: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.questionsRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Decodes only the child keyed by question.id; a missing key gives null, and then
                // no write is made.
                val serverQuestion: Question? = if (snapshot.hasChild(question.id)) snapshot.child(question.id).getValue<Question>(
                    object : GenericTypeIndicator<Question>() {}
                ) else null
                if (serverQuestion != null) {
                    // Add the rep change to the server's count in one atomic write
                    model.questionsRef.child(question.id).child("rep").setValue(ServerValue.increment(repFactor.toLong()))
                        .addOnCompleteListener {
                            // Progress ends whether the write succeeded or failed, and a failed
                            // write posts no error event.
                            model.progressData.endProgress()
                            if (it.isSuccessful) {
                                model.errorEvent.postValue(MyQuestionsViewModel.ErrorEvent.NO_ERROR)
                                model.updateSharedPrefsList(arrayListOf(question))
                            }
                        }
                }
            }

            // A cancelled read leaves rep unchanged and reports a connection failure.
            override fun onCancelled(error: DatabaseError) {
                model.errorEvent.postValue(MyQuestionsViewModel.ErrorEvent.CONNECTION_FAILED_ERROR)
            }
        })
    }
}
