/*
 * Binds the closing card of a quiz run: a results title with the quiz name, a points line, an
 * optional time line and a button, with the lower views fading in one after another. The adapter
 * supplies the points and elapsed time and attaches the button's click listener itself.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_play

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.AnimationUtils
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.models.Quiz

open class FinishItemVH(view: View) : RecyclerView.ViewHolder(view) {
    var resultsTitle: TextView = view.findViewById(R.id.playQuizFinishScoreTitle)
    var resultsText: TextView = view.findViewById(R.id.playQuizFinishScoreText)
    var timeResultsText: TextView = view.findViewById(R.id.playQuizFinishTimeScoreText)
    var knowMore: TextView = view.findViewById(R.id.playQuizWantToKnowMore)
    var revealBtn: TextView = view.findViewById(R.id.playQuizFinishBtn)

    /**
     * Fade-in delays rise from 420 to 1200 ms, so the points line appears first and the button
     * last. The title has no fade and shows at once.
     */
    fun bind(quiz: Quiz?, correctAnswersCounter: Int, points: Int, elapsedTime: Int) {
        // Apply click animations
        ClickShrinkHelper.applyClickShrink(revealBtn)

        // Staggered reveal animation sequence
        AnimationUtils.fadeInWithDelay(resultsText, 420L)
        AnimationUtils.fadeInWithDelay(timeResultsText, 840L)
        AnimationUtils.fadeInWithDelay(knowMore, 1000L)
        AnimationUtils.fadeInWithDelay(revealBtn, 1200L)

        resultsTitle.text =
            itemView.context.getString(R.string.common_results) + quiz?.title
        resultsText.text =
            itemView.context.getString(R.string.play_quiz_your_score) + " " + "$points"

        // Score-type quizzes hide the time line, and other quizzes show the elapsed time with
        // apostrophes removed from the formatted string. When the type is null, visibility is left
        // as the recycled view had it.
        quiz?.isScoreQuizType?.let {
            if (it) {
                timeResultsText.visibility = View.GONE
            } else {
                timeResultsText.visibility = View.VISIBLE
                timeResultsText.text =
                    itemView.context.getString(R.string.play_quiz_your_time_score_parametered, elapsedTime).replace("'", "")
            }
        }
    }
}
