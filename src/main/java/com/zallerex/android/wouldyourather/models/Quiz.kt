/*
 * Describes one quiz as Gson maps it: colors, title, category, questions, results, uploader, likes
 * and score and time settings, each with a default that stays whenever its JSON key is absent.
 */
package com.zallerex.android.wouldyourather.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Quiz : Serializable {
    @SerializedName("bkg2Color") var bkg2Color: Int = 0
    @SerializedName("bkgColor") var bkgColor: Int = 0
    @SerializedName("id") var id: String = ""
    /**
     * JSON key public maps to isPublic; both flags are nullable, so a JSON null overrides the true
     * default.
     */
    @SerializedName("public") var isPublic: Boolean? = true
    @SerializedName("isScoreQuizType") var isScoreQuizType: Boolean? = true
    @SerializedName("title") var title: String = ""
    @SerializedName("category") var category: String = ""
    @SerializedName("questions") var questions: ArrayList<QuizQuestion> = ArrayList()
    /**
     * A new quiz starts with four empty Result entries.
     */
    @SerializedName("results") var results: ArrayList<Result> = arrayListOf(Result(), Result(), Result(), Result())
    @SerializedName("uploaderInstanceId") var uploaderInstanceId: String? = null
    @SerializedName("likes") var likes: Int = 0
    @SerializedName("scorePerQuestion") var scorePerQuestion: Int = 25
    @SerializedName("timePerQuestion") var timePerQuestion: Int = 10
    @SerializedName("image") var image: String = ""
    @SerializedName("imageUploader") var imageUploader: String = ""
    @SerializedName("imageUploaderLink") var imageUploaderLink: String = ""
    @SerializedName("rep") var rep: Int = 0
    @SerializedName("titleColorDirection") var titleColorDirection: Int = 0
    @SerializedName("titleTextColor") var titleTextColor: Int = 0

}
