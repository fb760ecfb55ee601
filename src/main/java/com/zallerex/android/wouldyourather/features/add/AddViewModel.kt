/*
 * Creates, overwrites and removes Question records under the "questions" node of a Firebase
 * Realtime Database, then mirrors each outcome into the question lists kept by AppSettings. Every
 * operation starts progressData, writes asynchronously, then ends progress in its listeners and
 * posts an ErrorEvent. Local lists change only on a successful task. Successful uploads and
 * updates also post the saved question to newQuestionData for observers.
 */
package com.zallerex.android.wouldyourather.features.add

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.common.ProgressData
import com.zallerex.android.wouldyourather.common.SingleLiveEvent
import com.zallerex.android.wouldyourather.models.Question

class AddViewModel(
    private val appSettings: AppSettings,
    private val database: FirebaseDatabase,
    private val firebaseInstanceId: FirebaseInstanceId
) : ViewModel() {

    /**
     * Success outcomes share this enum with failures, so a single event stream reports both, and a
     * delete is told apart from a save.
     */
    enum class ErrorEvent {
        UNKNOWN_ERROR,
        NO_ERROR,
        CANCELED_ERROR,
        NO_ERROR_DELETE_SUCCESS,
        CONNECTION_FAILED_ERROR
    }

    val progressData = ProgressData()
    val errorEvent = SingleLiveEvent<ErrorEvent>()
    val newQuestionData = MutableLiveData<Question>()


    /**
     * Every write and delete goes through children of this reference, keyed by question id.
     */
    var myRef: DatabaseReference = database.getReference("questions")

    fun uploadQuestion(
        title: String, yesText: String, noText: String, titleColor: Int,
        titleTextColor: Int, yesColor: Int, noColor: Int, yesTextColor: Int,
        noTextColor: Int, yes2Color: Int, no2Color: Int, yesDirection: Int, noDirection: Int,
        yesSelectedImage: String, yesImageUploader: String, yesImageUploaderLink: String,
        noSelectedImage: String, noImageUploader: String, noImageUploaderLink: String
    ) {
        progressData.startProgress()

        // push() makes a new child location with a unique key without a server round trip, and
        // that key becomes the question id.
        val uploadingRef = myRef.push()
        val id = uploadingRef.key ?: Math.random().toInt().toString()
        // Read before the write but only appended to and saved back once the server accepts the
        // question.
        val myQuestions = appSettings.myQuestionsList

        val newQuestion = Question(
            true,
            id,
            title,
            yesText,
            noText,
            0,
            0,
            titleColor,
            titleTextColor,
            yesColor,
            noColor,
            yesTextColor,
            noTextColor,
            yes2Color,
            no2Color,
            yesDirection,
            noDirection,
            yesSelectedImage,
            yesImageUploader,
            yesImageUploaderLink,
            noSelectedImage,
            noImageUploader,
            noImageUploaderLink,
            0,
            0
        )

        // Stamped with this install's instance id before writing.
        newQuestion.uploaderInstanceId = firebaseInstanceId.id
        myRef.child(id).setValue(newQuestion)
            .addOnCompleteListener {
                progressData.endProgress()

                // A failed task is reported as canceled when Firebase marks it so, otherwise as an
                // unknown error.
                if (!it.isSuccessful) {
                    if (it.isCanceled) {
                        errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                    } else {
                        errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                    }
                } else {
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    // The new question is appended to the fetched list, and the whole list is
                    // stored again.
                    myQuestions.add(newQuestion)
                    newQuestionData.postValue(newQuestion)
                    appSettings.setMyQuestionsList(myQuestions)
                }
            }.addOnCanceledListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }

    }

    fun updateQuestion(updatedQuestion: Question) {
        progressData.startProgress()


        updatedQuestion.uploaderInstanceId = firebaseInstanceId.id
        myRef.child(updatedQuestion.id).setValue(updatedQuestion)
            .addOnCompleteListener {
                progressData.endProgress()

                if (!it.isSuccessful) {
                    if (it.isCanceled) {
                        errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                    } else {
                        errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                    }
                } else {
                    // The stored copies are replaced, not added: the updated question goes back
                    // only into the lists that held it before, so a question in neither list stays
                    // in neither.
                    val isRemovedFromMyList = appSettings.removeQuestionFromMyList(updatedQuestion)
                    val isRemovedFromLikedList = appSettings.removeQuestionFromMyLikes(updatedQuestion)

                    // Fetched after the removals, so re-adding the updated question leaves no
                    // stale duplicate.
                    val myQuestions = appSettings.myQuestionsList
                    val likedQuestions = appSettings.likedQuestionsList

                    errorEvent.postValue(ErrorEvent.NO_ERROR)

                    if (isRemovedFromLikedList) {
                        likedQuestions.add(updatedQuestion)
                        appSettings.setLikedQuestionsList(likedQuestions)
                    }

                    if (isRemovedFromMyList) {
                        myQuestions.add(updatedQuestion)
                        appSettings.setMyQuestionsList(myQuestions)
                    }
                    newQuestionData.postValue(updatedQuestion)
                }
            }.addOnCanceledListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
    }

    /**
     * Removes the record by id. On success it posts NO_ERROR_DELETE_SUCCESS and drops the question
     * from both local lists, while newQuestionData is left unchanged.
     */
    fun deleteQuestion(question: Question) {
        progressData.startProgress()

        myRef.child(question.id).removeValue().addOnCompleteListener {
            progressData.endProgress()

            if (!it.isSuccessful) {
                if (it.isCanceled) {
                    errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                } else {
                    errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                }
            } else {
                errorEvent.postValue(ErrorEvent.NO_ERROR_DELETE_SUCCESS)
                appSettings.removeQuestionFromMyList(question)
                appSettings.removeQuestionFromMyLikes(question)
            }
        }.addOnCanceledListener {
            progressData.endProgress()
            errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
        }
    }

    /**
     * This and the two methods below pass straight through to AppSettings and keep no state here.
     */
    fun getDeveloperAccess(): Boolean {
        return appSettings.getDeveloperAccess()
    }

    fun setFirstTimeDialogEnd() {
        appSettings.setFirtTimeDialogEnd()
    }

    fun getFirstTimeDialogEnd() = appSettings.getFirtTimeDialogEnd()
}
