/*
 * Handles the quiz-type radio group. The points button sets the adapter quiz's isScoreQuizType to
 * true, the time button sets it to false, and any other id leaves it alone.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.os.Handler
import android.widget.RadioGroup

import com.zallerex.android.wouldyourather.R

internal class AddQuizAdapterOnBindViewHolderClosure22(private val adapter: AddQuizAdapter, private val position : Int) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when(checkedId){
            R.id.finishItemQuizTypePointsBtn -> {
                    adapter.quiz?.isScoreQuizType = true
                }
            R.id.finishItemQuizTypeTimeBtn -> {
                    adapter.quiz?.isScoreQuizType = false
                }
        }
        // The refresh of the row at position is posted, so notifyItemChanged runs after this
        // callback returns.
        val handler = Handler()
        handler.post { adapter.notifyItemChanged(position) }
    }
}
