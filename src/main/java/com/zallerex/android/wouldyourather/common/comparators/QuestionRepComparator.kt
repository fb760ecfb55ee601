/*
 * Orders questions by ascending rep value; a null on either side makes the comparison return 0, so
 * they are treated as equal.
 */
package com.zallerex.android.wouldyourather.common.comparators

import com.zallerex.android.wouldyourather.models.Question

import java.util.Comparator

class QuestionRepComparator : Comparator<Question> {
    override
    fun compare(q1: Question?, q2: Question?): Int {

        return if (q1 != null && q2 != null) {
            q1.rep.compareTo(q2.rep)
        } else {
            0
        }
    }
}
