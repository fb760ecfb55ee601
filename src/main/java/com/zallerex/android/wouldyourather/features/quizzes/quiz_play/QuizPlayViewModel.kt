/*
 * Plays one quiz and reveals its questions one at a time. setQuiz sets the full question list
 * aside and publishes only the first question. Each answer is recorded in Firebase Realtime
 * Database and then either appends the next question to questionsList or sets finishedQuiz.
 * calculateResult maps the final points, and for timed quizzes the elapsed time, onto one of the
 * quiz's results. setQuiz must run before onAnswerClicked or calculateResult, because both read
 * originalQuestionsList.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_play

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.zallerex.android.wouldyourather.common.ProgressData
import com.zallerex.android.wouldyourather.models.Answer
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.QuizQuestion
import com.zallerex.android.wouldyourather.models.Result

import kotlin.math.max
import kotlin.math.min

class QuizPlayViewModel(database: FirebaseDatabase) : ViewModel() {

    private var quiz: Quiz? = null
    /**
     * Every question of the current quiz in play order, while quiz.questions holds only the
     * questions revealed so far.
     */
    private var originalQuestionsList: ArrayList<QuizQuestion> = arrayListOf()


    var quizzesRef: DatabaseReference = database.getReference("quizzes")
    var questionsList = MutableLiveData<List<QuizQuestion>>()
    var finishedQuiz = MutableLiveData<Boolean>()
    var progressData = ProgressData()

    var foundQuiz = MutableLiveData<Quiz>()


    init {
        finishedQuiz.value = false
    }

    /**
     * Cuts quiz.questions down to a one-item list so that questions appear one by one; a quiz with
     * no questions makes the [0] access throw.
     */
    fun setQuiz(quiz: Quiz) {
        this.quiz = quiz
        originalQuestionsList = quiz.questions
        quiz.questions = arrayListOf(quiz.questions[0])
        questionsList.value = quiz.questions
    }


    fun getOriginalArray(): ArrayList<QuizQuestion> {
        return originalQuestionsList
    }

    // Picks the result by which quarter of the maximum score was reached
    fun calculateResult(quiz: Quiz, points: Int, elapsedTime: Int): Result? {

        val results = quiz.results
        var index = 0
        val questionsSize = originalQuestionsList.size

        if (quiz.isScoreQuizType == null) {
            return null
        }
        if (quiz.isScoreQuizType!!) {
            // Example: 10 points per question over 4 questions gives 40, so above 30 picks index
            // 0, 21–30 index 1, 11–20 index 2 and anything lower index 3. Integer division rounds
            // the thresholds down, and results needs at least four entries.
            val maximumScore = (quiz.scorePerQuestion * questionsSize)
            val finalScore = min(maximumScore, points)
            when {
                finalScore > maximumScore / 4 * 3 && finalScore <= maximumScore -> index = 0
                finalScore > maximumScore / 2 && finalScore <= maximumScore / 4 * 3 -> index = 1
                finalScore > maximumScore / 4 && finalScore <= maximumScore / 2 -> index = 2
                else -> index = 3
            }
        } else {
            // Timed quizzes weight points by time left. With 5 per question over 4 questions, the
            // limit is 20; 8 elapsed leaves 12, so 3 points score 36. Against a maximum of 20 × 4
            // = 80, that falls in (20, 40] and picks index 2. Going over the limit scores 0.
            val maximumTimePerQuestion =
                (quiz.timePerQuestion * questionsSize)
            val maxTimeRoof = max(0, maximumTimePerQuestion - elapsedTime)
            val finalTimeScore = points * maxTimeRoof
            val maxScore = maximumTimePerQuestion * questionsSize
            when {
                finalTimeScore > maxScore / 4 * 3 && finalTimeScore <= maxScore -> index = 0
                finalTimeScore > maxScore / 2 && finalTimeScore <= maxScore / 4 * 3 -> index = 1
                finalTimeScore > maxScore / 4 && finalTimeScore <= maxScore / 2 -> index = 2
                else -> index = 3
            }

        }

        return results[index]
    }


    /**
     * Counts the vote locally and through an atomic server-side increment; the completion listener
     * then advances the quiz whether the write succeeded or failed.
     */
    fun onAnswerClicked(answer: Answer, quizQuestion: QuizQuestion, quiz: Quiz) {
        answer.voters += 1
        quizzesRef.child(quiz.category).child(quiz.id).child("questions").child(quizQuestion.id)
            .child("answers").child(answer.id).child("voters").setValue(ServerValue.increment(1))
            .addOnCompleteListener {
                // Question ids must be numeric positions in originalQuestionsList, or toInt
                // throws; postValue is used because this runs in a callback.
                val currIndex = quizQuestion.id.toInt()
                if (currIndex + 1 < originalQuestionsList.size) {
                    quiz.questions.add(originalQuestionsList[currIndex + 1])
                    questionsList.postValue(quiz.questions)
                } else {
                    finishedQuiz.postValue(true)
                }
            }
            .addOnFailureListener {

            }
    }

    /**
     * Reads the whole "quizzes" tree once and checks each quiz key under each category against
     * quizId; nothing is posted when no key matches.
     */
    fun getQuizById(quizId: String) {
        progressData.startProgress()
        quizzesRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                Log.d("wow", databaseError.message + "999999" + databaseError.details)
                progressData.endProgress()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                for (cat in dataSnapshot.children) {
                    for (value in cat.children) {
                        if (value.key == quizId) {
                            val result = value.getValue(object :
                                GenericTypeIndicator<Quiz>() {})
                            foundQuiz.postValue(result)
                            break
                        }

                    }
                    if (foundQuiz.value != null) {
                        break
                    }
                }
                // Progress ends after the scan whether or not a match was found, as it also does
                // on cancellation.
                progressData.endProgress()

            }
        })
    }

}
