/*
 * Writes a new question to the Firebase Realtime Database "questions" node and reports the outcome
 * through three observable streams read by the quick-send dialog. An upload starts progress, takes
 * a push key as the question's id, builds a Question with zeroed counters, tags it with the
 * device's instance id and writes it. When the write completes, progress ends and an ErrorEvent is
 * posted. On success, the question is also appended to the list kept in AppSettings and published
 * to newQuestionData.
 */
package com.zallerex.android.wouldyourather.features.add.quick_dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.common.ProgressData
import com.zallerex.android.wouldyourather.common.SingleLiveEvent
import com.zallerex.android.wouldyourather.models.Question

class QuickSendQuestionViewModel(private val appSettings: AppSettings,
                                 private val database: FirebaseDatabase,
                                 private val firebaseInstanceId: FirebaseInstanceId): ViewModel() {
    val progressData = ProgressData()
    /**
     * Carries success as well as failure; NO_ERROR marks a completed write.
     */
    val errorEvent = SingleLiveEvent<ErrorEvent>()
    val newQuestionData = MutableLiveData<Question>()

    /**
     * Each question is stored as a child of this node, keyed by its push id.
     */
    var myRef: DatabaseReference = database.getReference("questions")

    fun uploadQuestion(title: String, yesText: String, noText: String) {
        progressData.startProgress()

        //obtain a random ID
        val newQuestionRef = myRef.push()
        val newQuestionId = (newQuestionRef.key ?: (Math.random()).toInt().toString())

        //store question in app settings
        var myQuestions: ArrayList<Question> = appSettings.myQuestionsList

        // Everything other than the id and the three texts starts as zero or an empty string.
        val newQuestion = Question(true, newQuestionId, title, yesText, noText, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, "", "", "", "", "", "", 0, 0)

        newQuestion.uploaderInstanceId = firebaseInstanceId.id
        // The callbacks post values, so LiveData updates arrive on the main thread whatever thread
        // the listener runs on.
        myRef.child(newQuestionId).setValue(newQuestion).addOnCompleteListener(object : OnCompleteListener<Void?> {
            override fun onComplete(task: Task<Void?>) {
                // Progress ends on every completion, so the overlay hides whether the write
                // succeeded or not.
                progressData.endProgress()
                if (!task.isSuccessful) {
                    if (task.isCanceled) {
                        errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                    } else {
                        errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                    }
                } else {
                    // The success event goes out before the question is posted; the dialog shows
                    // the message and then notifies its host and dismisses.
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    myQuestions.add(newQuestion)
                    newQuestionData.postValue(newQuestion)
                    appSettings.myQuestionsList = myQuestions
                }
            }
        }).addOnCanceledListener(object : OnCanceledListener{
            // A cancelled task posts CONNECTION_FAILED_ERROR from this listener.
            override fun onCanceled() {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
        })
    }

    enum class ErrorEvent {
        UNKNOWN_ERROR, NO_ERROR, CANCELED_ERROR, CONNECTION_FAILED_ERROR
    }
}
