/*
 * Describes one question with its colors, title, image, answer list and correct answer.
 */
package com.zallerex.android.wouldyourather.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class QuizQuestion : Serializable {
    @SerializedName("id") var id: String = ""
    /**
     * titleColor reads JSON key bkgColor and answers reads answersView, so renaming these
     * properties keeps their keys.
     */
    @SerializedName("bkgColor") var titleColor: Int = 0
    @SerializedName("titleTextColor") var titleTextColor: Int = 0
    @SerializedName("title") var title: String = ""
    @SerializedName("answersView") var answers: ArrayList<Answer> = ArrayList()
    @SerializedName("correct") var correct: Answer = Answer()
    @SerializedName("image") var image: String = ""
}
