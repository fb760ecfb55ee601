/*
 * Shows a quiz run as one list: a start card at position 0, one card per question, and a finish
 * card added once showFinishItem is called. Row count and view types come from quiz.questions and
 * two flags, not from the ListAdapter's submitted list. Question cards report answers back to this
 * adapter, which updates its running totals before forwarding to the listener. The finish button
 * passes either points or the correct-answer count to calculateResult, depending on the quiz type.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_play

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.models.Answer
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.QuizQuestion

/**
 * onCreateViewHolder handles any value other than the first two as the finish type.
 */
const val START_VIEW_TYPE = 1
const val QUIZ_QUESTION_VIEW_TYPE = 2
const val FINISH_VIEW_TYPE = 3

class PlayQuizAdapter(
    private var quiz: Quiz,
    private val listener: PlayQuizAdapterListener
) : ListAdapter<QuizQuestion, RecyclerView.ViewHolder>(QuizzesListDiffCallback()),
    QuizQuestionItemVH.QuizQuestionItemVHListener {

    /**
     * While showTitle is true, the count is 1, so only the start card exists. isShowFinishItem
     * adds one trailing slot.
     */
    private var showTitle = true
    private var isShowFinishItem: Boolean = false
    /**
     * Only onCorrectAnswerClicked adds to these totals, and nothing in this class resets them.
     */
    private var points = 0
    private var correctAnswersCounter = 0

    interface PlayQuizAdapterListener {
        fun onCorrectAnswerClicked(answer: Answer, quizQuestion: QuizQuestion)
        fun onWrongAnswerClicked(answer: Answer, quizQuestion: QuizQuestion)
        fun smoothScrollToPosition(position: Int)
        fun openLink(url: String)
        fun calculateResult(points: Int)
        fun startQuizTimerIfNeeded()
        fun getElapsedTime(): Int
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        START_VIEW_TYPE -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.play_quiz_start_item, parent, false)
            StartItemVH(view)
        }
        QUIZ_QUESTION_VIEW_TYPE -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.play_quiz_question_item, parent, false)
            QuizQuestionItemVH(view, this@PlayQuizAdapter)
        }
        else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.play_quiz_finish_item, parent, false)
            FinishItemVH(view)
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            START_VIEW_TYPE -> {
                (vh as StartItemVH).let {
                    vh.bind(quiz)
                    // The start button clears showTitle, which lets getItemCount expose the
                    // questions. It also starts the timer through the listener and hides itself.
                    vh.itemView.findViewById<TextView>(R.id.playStartItemNextBtn).setOnClickListener { btn ->
                        showTitle = false
                        listener.startQuizTimerIfNeeded()
                        btn.visibility = View.GONE
                    }

                    vh.itemView.findViewById<TextView>(R.id.playQuizStartItemUploaderText).setOnClickListener {
                        listener.openLink(quiz.imageUploaderLink)
                    }

                    vh.itemView.findViewById<TextView>(R.id.unsplashLink).setOnClickListener {
                        listener.openLink("https://unsplash.com")
                    }
                }
            }
            QUIZ_QUESTION_VIEW_TYPE -> {
                // Position 0 is the start card, so position 1 maps to questions[0]. Once the
                // finish card is shown, false is passed as the second argument.
                val quizQuestion = quiz.questions[position - 1]
                (vh as QuizQuestionItemVH).bind(quizQuestion, !isShowFinishItem)
            }
            FINISH_VIEW_TYPE -> {
                val holder = vh as FinishItemVH
                holder.bind(quiz, correctAnswersCounter, points, listener.getElapsedTime())
                // Score-type quizzes report points, and others report correctAnswersCounter. A
                // null type reports nothing.
                holder.itemView.findViewById<TextView>(R.id.playQuizFinishBtn).setOnClickListener {
                    quiz.isScoreQuizType?.let {
                        if (it) {
                            listener.calculateResult(points)
                        } else {
                            listener.calculateResult(correctAnswersCounter)
                        }
                    }
                }
            }
        }
    }

    override fun onCorrectAnswerClicked(answer: Answer, quizQuestion: QuizQuestion) {
        // Each correct answer adds scorePerQuestion, so three correct answers at 10 each give 30
        // points and a counter of 3.
        val i = quizQuestion.id.toInt() + 1
        points += quiz.scorePerQuestion
        correctAnswersCounter++

        listener.onCorrectAnswerClicked(answer, quizQuestion)
    }

    override fun onWrongAnswerClicked(answer: Answer, quizQuestion: QuizQuestion) {
        listener.onWrongAnswerClicked(answer, quizQuestion)
    }

    /**
     * With 5 questions, the count is 1 before starting, 6 after the start button, and 7 once the
     * finish card is shown.
     */
    override fun getItemCount(): Int {
        return if (!showTitle) {
            if (isShowFinishItem) {
                quiz.questions.size + 2
            } else {
                quiz.questions.size + 1
            }
        } else {
            1
        }
    }

    /**
     * With the finish card shown for 5 questions, itemCount is 7: position 0 is start, 1 to 5 are
     * questions and 6 is finish.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isShowFinishItem) {
            if (position == 0) {
                START_VIEW_TYPE
            } else if (position < itemCount - 1 && position > 0) {
                QUIZ_QUESTION_VIEW_TYPE
            } else {
                FINISH_VIEW_TYPE
            }
        } else {
            if (position == 0) {
                START_VIEW_TYPE
            } else {
                QUIZ_QUESTION_VIEW_TYPE
            }
        }
    }

    fun showFinishItem() {
        this.isShowFinishItem = true
        // A full refresh rebinds every row, so question cards get the new flag and the extra
        // finish slot is laid out.
        notifyDataSetChanged()
    }


    /**
     * Matches questions by id and compares contents with equals. It applies only to lists given to
     * submitList.
     */
    class QuizzesListDiffCallback : DiffUtil.ItemCallback<QuizQuestion>() {
        override fun areItemsTheSame(oldItem: QuizQuestion, newItem: QuizQuestion): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: QuizQuestion, newItem: QuizQuestion): Boolean {
            return oldItem == newItem
        }
    }
}
