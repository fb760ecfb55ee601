/*
 * Loads quizzes from the Firebase "quizzes" node and groups them into categories for the list
 * screen. Each fetch performs one read that brackets progress and then posts either a category
 * list or an error. The node is read as a map from category title to a map of Quiz entries.
 * Quizzes marked non-public are dropped, categories left empty are skipped, and the locally stored
 * "my quizzes" list is appended as a final category.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.common.ProgressData
import com.zallerex.android.wouldyourather.common.SingleLiveEvent
import com.zallerex.android.wouldyourather.models.Category
import com.zallerex.android.wouldyourather.models.Quiz

import java.util.ArrayList
import java.util.HashMap

class QuizzesViewModel(
        private val database: FirebaseDatabase,
        private val appSettings: AppSettings
) : ViewModel() {


    /**
     * startProgress is called at the beginning of each fetch, and endProgress is called first in
     * both callbacks.
     */
    val progressData = ProgressData()
    val quizzesCategoryListData = MutableLiveData<ArrayList<Category>>()
    val errorEvent = SingleLiveEvent<ErrorEvent>()

    enum class ErrorEvent {
        NO_ERROR,
        CANCELED_ERROR,
        UNKNOWN_ERROR,
        WRONG_QUESTION_ID,
        EMPTY_DATA
    }

    /**
     * Points at the top-level "quizzes" node that every fetch reads.
     */
    private var quizzesRef: DatabaseReference = database.getReference("quizzes")

    /**
     * Uses a single-value listener, so the data is read once per call and later database changes
     * are not pushed.
     */
    fun fetchQuizzes() {
        progressData.startProgress()
        val valueEventListener = object : ValueEventListener {

            override fun onCancelled(databaseError: DatabaseError) {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                progressData.endProgress()
                if (dataSnapshot.exists()) {
                    // Expected shape: category title → (key → Quiz).
                    val map1 = dataSnapshot.getValue(object : GenericTypeIndicator<HashMap<String,HashMap<String,Quiz>>>() {})
                    // NO_ERROR is posted before the emptiness check, so EMPTY_DATA may follow it
                    // within the same callback.
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    if(map1 == null || map1.isEmpty()) {
                        errorEvent.postValue(ErrorEvent.EMPTY_DATA)
                        return
                    }
                    val allCategories = ArrayList<Category>()
                    for(entry in map1.entries) {
                        val cat = Category()
                        cat.title = entry.key
                        cat.quizzes.clear()
                        // For example, a category with 3 quizzes where one has isPublic == false
                        // lists 2 quizzes. If all of them are false, the check below drops the
                        // category.
                        for(quizEntry in entry.value.entries) {
                            val quiz = quizEntry.value
                            // Only public quizzes (or ones without the flag) are listed
                            if(quiz.isPublic != null && quiz.isPublic == false) continue
                            cat.quizzes.add(quiz)
                        }
                        if(cat.quizzes.isNotEmpty()) {
                            allCategories.add(cat)
                        }

                    }

                    // This local list is only added after a non-empty remote read. Its category
                    // has no title set, and it is placed last.
                    val myQuizzes = appSettings.getMyQuizzesList()
                    if(myQuizzes != null && myQuizzes.isNotEmpty()) {
                        val myQuizzesCategory =  Category()
                        myQuizzesCategory.quizzes = myQuizzes
                        allCategories.add(myQuizzesCategory)

                    }

                    quizzesCategoryListData.postValue(allCategories)

                } else {
                    // There is no "quizzes" node at all, which is reported the same way as an
                    // empty map.
                    errorEvent.postValue(ErrorEvent.EMPTY_DATA)
                }
            }
        }

        quizzesRef.addListenerForSingleValueEvent(valueEventListener)
    }

    fun isDeveloperMode(): Boolean {
        return appSettings.getDeveloperAccess()
    }

    fun isUploadedByMe(quizId: String): Boolean{
        return appSettings.isQuizUploadedByMe(quizId)
    }
}
