/*
 * Shows one quiz question: bind fills the title and the AnswersViewer, and the viewer's correct
 * and wrong callbacks are forwarded to the listener together with the bound question.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_play

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.custom_views.answers_viewer.AnswersViewer
import com.zallerex.android.wouldyourather.models.Answer
import com.zallerex.android.wouldyourather.models.QuizQuestion

import developer.semojis.Helper.EmojiconTextView

open class QuizQuestionItemVH(view: View, val listener: QuizQuestionItemVHListener) :
    RecyclerView.ViewHolder(view), AnswersViewer.AnswersViewerListener {

    var title: TextView
    var answersView: AnswersViewer

    private var quizQuestion: QuizQuestion? = null


    init {
        title = view.findViewById<EmojiconTextView>(R.id.playQuizItemTitle)
        answersView = view.findViewById(R.id.playQuizItemAnswersRecyclerView)
    }

    /**
     * Re-registers itself and resets the correct answer and answerability on every bind, since a
     * recycled holder may have shown another question.
     */
    fun bind(quizQuestion: QuizQuestion, canAnswer: Boolean) {
        answersView.setListener(this)
        this.quizQuestion = quizQuestion
        val question = quizQuestion
        title.text = question.title

        answersView.setCorrectAnswer(question.correct)
        answersView.setCanAnswer(canAnswer)
        if (question.answers.isNotEmpty()) {
            answersView.setList(question.answers)
        } else {
            // A question with no answers gets localized yes and no answers, stored back into the
            // model so later binds reuse them.
            question.answers = arrayListOf(
                Answer(itemView.context.getString(R.string.common_yes)),
                Answer(itemView.context.getString(R.string.common_no))
            )
            answersView.setList(question.answers)
        }
    }

    interface QuizQuestionItemVHListener {
        fun onCorrectAnswerClicked(answer: Answer, quizQuestion: QuizQuestion)
        fun onWrongAnswerClicked(answer: Answer, quizQuestion: QuizQuestion)
    }

    /**
     * Clicks that arrive before the first bind have no question and are dropped.
     */
    override fun onCorrectAnswerClicked(answer: Answer) {
        quizQuestion?.let { listener.onCorrectAnswerClicked(answer, it) }

    }

    override fun onWrongAnswerClicked(answer: Answer) {
        quizQuestion?.let { listener.onWrongAnswerClicked(answer, it) }

    }

}
