/*
 * Writes, updates, deletes and lists quizzes in a Firebase Realtime Database, where each quiz is
 * stored under quizzes, then its category, then its id. Outcomes reach the UI through LiveData:
 * progressData brackets each call, errorEvent reports how it ended, and newQuizData carries the
 * stored quiz. Successful writes and deletes also update the user's own quiz list held by
 * appSettings. fetchCategoryList reads the quizzes_categories node once and posts it as a list of
 * strings.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.common.ProgressData
import com.zallerex.android.wouldyourather.common.SingleLiveEvent
import com.zallerex.android.wouldyourather.models.Quiz

class QuizAddViewModel(
        private val appSettings: AppSettings,
        private val database: FirebaseDatabase,
        private val firebaseInstanceId: FirebaseInstanceId
) : ViewModel() {
    val progressData = ProgressData()
    /**
     * One-shot outcome events; both failures and successes (CALL_COMPLETED, NO_ERROR) are sent
     * here.
     */
    val errorEvent = SingleLiveEvent<ErrorEvent>()
    val newQuizData = MutableLiveData<Quiz>()
    val categoriesData = MutableLiveData<List<String>>()
    /**
     * Root under which quizzes are grouped by category; the child keys below it are built from
     * quiz.category and quiz.id.
     */
    var quizzesRef: DatabaseReference = database.getReference("quizzes")
    var categoriesListRef: DatabaseReference = database.getReference("quizzes_categories")

    fun onUploadClick(quiz: Quiz) {
        progressData.startProgress()

        // push() makes a unique key on the client. The fallback is Math.random() in [0, 1)
        // truncated by toInt(), which gives 0, so the key becomes "0".
        val quizKey = quizzesRef.push().key ?: Math.random().toInt().toString()
        quiz.id = quizKey
        quiz.uploaderInstanceId = firebaseInstanceId.id
        // The quiz is taken off the local list before the write and added back only on success, so
        // a failed upload leaves it out of the list.
        appSettings.removeQuizFromMyList(quiz)

        quizzesRef.child(quiz.category).child(quizKey).setValue(quiz)
                .addOnCompleteListener {
                    progressData.endProgress()
                    if (!it.isSuccessful) {
                        // Both a cancelled and a failed task are unsuccessful; isCanceled
                        // separates the two cases.
                        if (it.isCanceled)
                            errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                        else errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)

                    } else {
                        errorEvent.postValue(ErrorEvent.CALL_COMPLETED)
                        newQuizData.postValue(quiz)

                        // The list is assigned back through the setter after the add, rather than
                        // relying on the change made in place.
                        var quizList = appSettings.myQuizzesList
                        quizList.add(quiz)
                        appSettings.myQuizzesList = quizList

                    }
                }
                .addOnCanceledListener {
                    progressData.endProgress()
                    errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
                }
    }

    fun fetchCategoryList() {
        progressData.startProgress()
        categoriesListRef.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(data: DataSnapshot) {
                progressData.endProgress()
                if (data.exists()) {
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    // A GenericTypeIndicator is needed because the element type of List is erased
                    // at runtime, so a plain class token cannot describe List<String>.
                    val catListType = object : GenericTypeIndicator<List<String>>() {}
                    val catList = data.getValue(catListType)
                    categoriesData.postValue(catList)
                } else {
                    // A missing categories node is reported the same way as an unknown failure.
                    errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
        })
    }

    /**
     * Writes to the node at the quiz's existing category and id, which replaces whatever is stored
     * there.
     */
    fun onUpdateClick(quiz: Quiz) {
        progressData.startProgress()
        // The uploader id is set to the current instance id before the write.
        quiz.uploaderInstanceId = firebaseInstanceId.id

        quizzesRef.child(quiz.category).child(quiz.id).setValue(quiz)
                .addOnCompleteListener {
                    progressData.endProgress()
                    if (!it.isSuccessful) {
                        if (it.isCanceled)
                            errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                        else errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)

                    } else {
                        errorEvent.postValue(ErrorEvent.CALL_COMPLETED)
                        // the old copy leaves my list only once the update is stored
                        appSettings.removeQuizFromMyList(quiz)
                        var myQuizList = appSettings.myQuizzesList
                        myQuizList.add(quiz)
                        newQuizData.postValue(quiz)
                        appSettings.myQuizzesList = myQuizList
                    }
                }
                .addOnCanceledListener {
                    progressData.endProgress()
                    errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
                }
    }

    /**
     * Removes the node at the quiz's category and id; the quiz leaves the local list only after
     * the server confirms.
     */
    fun onDeleteClick(quiz: Quiz) {
        quizzesRef.child(quiz.category).child(quiz.id).removeValue()
                .addOnCompleteListener {
                    progressData.endProgress()
                    if (!it.isSuccessful) {
                        if (it.isCanceled)
                            errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                        else errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)

                    } else {
                        errorEvent.postValue(ErrorEvent.CALL_COMPLETED)
                        appSettings.removeQuizFromMyList(quiz)
                    }
                }
                .addOnCanceledListener {
                    progressData.endProgress()
                    errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
                }
    }


    /**
     * Mixes outcomes with errors: NO_ERROR follows a successful fetch, and CALL_COMPLETED follows
     * a successful write or delete.
     */
    enum class ErrorEvent {
        UNKNOWN_ERROR, NO_ERROR, CALL_COMPLETED, CANCELED_ERROR, CONNECTION_FAILED_ERROR
    }

}
