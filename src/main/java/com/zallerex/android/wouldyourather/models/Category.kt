/*
 * Groups quizzes under a title, filled by Gson from the keys title and quizzes.
 */
package com.zallerex.android.wouldyourather.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Category : Serializable {
    @SerializedName("title") var title: String = ""
    @SerializedName("quizzes") var quizzes: ArrayList<Quiz> = ArrayList()
}
