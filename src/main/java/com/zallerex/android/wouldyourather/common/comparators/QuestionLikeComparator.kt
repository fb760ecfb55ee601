/*
 * Orders questions by ascending like count for sorting; if either question is null, the pair
 * counts as equal.
 */
package com.zallerex.android.wouldyourather.common.comparators

import com.zallerex.android.wouldyourather.models.Question

import java.util.Comparator

class QuestionLikeComparator : Comparator<Question> {
    override
    fun compare(q1: Question?, q2: Question?): Int {

        return if (q1 != null && q2 != null) {
            q1.likes.compareTo(q2.likes)
        } else {
            0
        }
    }
}
