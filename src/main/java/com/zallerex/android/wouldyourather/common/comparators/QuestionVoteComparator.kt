/*
 * Orders questions by their total votes, yes plus no, in ascending order; for example 3 yes and 2
 * no sorts before 4 and 4.
 */
package com.zallerex.android.wouldyourather.common.comparators

import com.zallerex.android.wouldyourather.models.Question

import java.util.Comparator

class QuestionVoteComparator : Comparator<Question> {
    override
    fun compare(q1: Question?, q2: Question?): Int {

        // A null on either side yields 0.
        return if (q1 != null && q2 != null) {
            (q1.yesVotes + q1.noVotes).compareTo(q2.yesVotes + q2.noVotes)
        } else {
            0
        }
    }
}
