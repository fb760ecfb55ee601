/*
 * After each edit, copies the field's whole text into quizQuestion.title. It does this only while
 * the question's id parses to quizPos; the other two callbacks do nothing.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.text.Editable
import android.text.TextWatcher

import com.zallerex.android.wouldyourather.models.QuizQuestion

class AddQuizAdapterOnBindViewHolderInlinedDoAfterTextChangedClosure2(private val quizPos : Int, private val quizQuestion: QuizQuestion) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // id holds the row index as text, set in AddQuestionItemVH.bind, so "4" matches quizPos 4.
        if(quizPos == quizQuestion.id.toInt())
            quizQuestion.title = s.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }


}
