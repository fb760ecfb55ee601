/*
 * A RecyclerView row for editing one quiz question. bind copies the question's title and answers
 * into the title field and the AnswersEditor, and registers this holder as the editor's listener.
 * Later edits, a new correct answer and answer removals are then written straight back into that
 * same QuizQuestion object. Each callback does nothing while no question is bound.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.custom_views.answers_editor.AnswersEditor
import com.zallerex.android.wouldyourather.models.Answer
import com.zallerex.android.wouldyourather.models.QuizQuestion

class AddQuestionItemVH(view: View) : RecyclerView.ViewHolder(view), AnswersEditor.AnswersEditorListener {

    var title : EditText = view.findViewById(R.id.addQuizItemTitle)
    var nextBtn : TextView = view.findViewById(R.id.addQuesItemNextBtn)
    var answersView : AnswersEditor = view.findViewById(R.id.addQuizItemAnswersRecyclerView)
    /**
     * The question from the last bind. The listener callbacks change it in place, so the caller's
     * object sees every edit.
     */
    var quizQuestion : QuizQuestion? = null
    /**
     * Row position from the last bind. onAnswersUpdated compares it with quizQuestion.id before
     * writing answers back.
     */
    var index : Int = 0
    var titleTw : TextWatcher? = null
    private val toasty = Toasty(itemView.context)

    fun bind(quizQuestion: QuizQuestion?, index : Int, isFocused : Boolean){
        // Runs on every bind, so a recycled holder gets the click effect and the listener
        // registration again.
        ClickShrinkHelper.applyClickShrink(nextBtn)
        answersView.setListener(this)
        this.quizQuestion = quizQuestion
        this.index = index

        quizQuestion?.let {
            if(it.title.isNotEmpty()){
                title.setText(it.title)
            } else {
                title.setText("")
            }
            // setCorrect is called only when the stored correct answer is one of the question's
            // answers.
            if(it.answers.contains(it.correct)){
                answersView.setCorrect(it.correct)
            }
            // The id becomes the row index as text, so index 3 gives "3". onAnswersUpdated and the
            // title TextWatcher parse it back with toInt, so it must stay numeric.
            it.id = index.toString()
            if(it.answers.isNotEmpty()) answersView.setList(it.answers) else {
                val yesStr = itemView.context.getString(R.string.common_yes)
                val noStr = itemView.context.getString(R.string.common_no)
                // A question with no answers gets three: yes, no and an empty third entry. They
                // are kept in a mutable list so removeAnswer can delete from it.
                val pair = arrayOf(Answer(yesStr), Answer(noStr), Answer(""))
                it.answers = arrayListOf(*pair)
            }
            answersView.setList(it.answers)

        }

    }

    override fun onAnswersUpdated() {
        quizQuestion?.let { cQuestion ->
            if (cQuestion.id.toInt() == index) {
                cQuestion.answers = answersView.getAnswers()
            }
        }
    }

    override fun onSetCorrectAnswer(answer: Answer) {
        quizQuestion?.correct = answer
    }

    override fun onMaxAnswersEntered() {
        toasty.infoToasty(itemView.context, itemView.context.getString(R.string.too_many_answers), Toast.LENGTH_SHORT, Gravity.BOTTOM)
    }

    override fun removeAnswer(position: Int) {
        quizQuestion?.let {
            // Skips positions at or past the end, so position 2 on a two-answer list changes
            // nothing.
            if(it.answers.isNotEmpty() && position < it.answers.size){
                it.answers.removeAt(position)
            }
        }
    }
}
