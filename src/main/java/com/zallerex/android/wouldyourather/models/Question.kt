/*
 * Describes one two-option question: its title, the yes and no option texts and images with their
 * uploader credits, vote counts, colour and rotation integers, and rep and likes counts. Gson
 * fills the fields from the JSON keys named by @SerializedName. Serializable lets an instance be
 * written out through Java serialization. Four constructors cover an empty question, a title with
 * two option texts, an id given as a number, and every field at once. Each constructor leaves any
 * field it does not set at its declared default.
 */
package com.zallerex.android.wouldyourather.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Question : Serializable {
    /**
     * Nullable Boolean that starts as true. The full constructor can pass null straight through to
     * it.
     */
    @SerializedName("public") var isPublic: Boolean? = true
    @SerializedName("id") var id: String = ""
    @SerializedName("title") var title: String = ""
    @SerializedName("yesText") var yesText: String = ""
    @SerializedName("noText") var noText: String = ""
    @SerializedName("yesImage") var yesImage: String = ""
    @SerializedName("noImage") var noImage: String = ""
    @SerializedName("yesImageUploader") var yesImageUploader: String = ""
    @SerializedName("noImageUploader") var noImageUploader: String = ""
    @SerializedName("yesImageUploaderLink") var yesImageUploaderLink: String = ""
    @SerializedName("noImageUploaderLink") var noImageUploaderLink: String = ""
    @SerializedName("yesVotes") var yesVotes: Int = 0
    @SerializedName("noVotes") var noVotes: Int = 0
    /**
     * The JSON key is bkgColor while the Kotlin name is titleColor, so serialized data carries
     * this value under bkgColor.
     */
    @SerializedName("bkgColor") var titleColor: Int = 0
    @SerializedName("titleTextColor") var titleTextColor: Int = 0
    @SerializedName("yesColor") var yesColor: Int = 0
    @SerializedName("yesTextColor") var yesTextColor: Int = 0
    @SerializedName("noTextColor") var noTextColor: Int = 0
    @SerializedName("noColor") var noColor: Int = 0
    @SerializedName("yes2Color") var yes2Color: Int = 0
    @SerializedName("no2Color") var no2Color: Int = 0
    @SerializedName("yesRotation") var yesRotation: Int = 0
    @SerializedName("noRotation") var noRotation: Int = 0
    /**
     * Starts as null when no constructor sets it. The full constructor instead defaults its
     * argument to an empty string, so an omitted value there yields "" rather than null.
     */
    @SerializedName("uploaderInstanceId") var uploaderInstanceId: String? = null
    @SerializedName("rep") var rep: Int = 0
    @SerializedName("likes") var likes: Int = 0

    /**
     * No-argument constructor, which Gson can use before filling fields from JSON, so keys missing
     * from the JSON keep the declared defaults.
     */
    constructor() {
        id = ""
        title = ""
        yesText = ""
        noText = ""
        yesImage = ""
        noImage = ""
        yesImageUploader = ""
        noImageUploader = ""
        yesImageUploaderLink = ""
        noImageUploaderLink = ""
    }

    /**
     * Sets only the title and the two option texts, and id, images, votes and colours keep their
     * defaults. For example, Question("Tea or coffee?", "Tea", "Coffee") has id "" and 0 votes on
     * both sides.
     */
    constructor(title: String, yes: String, no: String) {
        id = ""
        this.title = ""
        yesText = ""
        noText = ""
        yesImage = ""
        noImage = ""
        yesImageUploader = ""
        noImageUploader = ""
        yesImageUploaderLink = ""
        noImageUploaderLink = ""
        this.title = title
        this.yesText = yes
        this.noText = no
    }

    /**
     * The numeric id is stored as text, so 42 becomes id "42", and every other field keeps its
     * default.
     */
    constructor(questionId: Int) {
        id = ""
        title = ""
        yesText = ""
        noText = ""
        yesImage = ""
        noImage = ""
        yesImageUploader = ""
        noImageUploader = ""
        yesImageUploaderLink = ""
        noImageUploaderLink = ""
        id = questionId.toString()
    }

    /**
     * Sets every field from its arguments, with yes and no going to yesText and noText. isPublic,
     * rep, likes and uploaderInstanceId may be omitted, taking true, 0, 0 and an empty string
     * respectively.
     */
    constructor(isPublic: Boolean? = true, id: String, title: String, yes: String, no: String, yesVotes: Int, noVotes: Int,
                titleColor: Int, titleTextColor: Int,
                yesColor: Int, noColor: Int, yesTextColor: Int, noTextColor: Int,
                yes2Color: Int, no2Color: Int,
                yesRotation: Int, noRotation: Int,
                yesImage: String, yesImageUploader: String, yesImageUploaderLink: String,
                noImage: String, noImageUploader: String, noImageUploaderLink: String,
                rep: Int? = 0, likes: Int? = 0, uploaderInstanceId: String? = "") {
        this.id = ""
        this.title = ""
        yesText = ""
        noText = ""
        this.yesImage = ""
        this.noImage = ""
        this.yesImageUploader = ""
        this.noImageUploader = ""
        this.yesImageUploaderLink = ""
        this.noImageUploaderLink = ""
        this.isPublic = isPublic
        this.id = id
        this.title = title
        this.yesText = yes
        this.noText = no
        this.yesVotes = yesVotes
        this.noVotes = noVotes
        this.titleColor = titleColor
        this.titleTextColor = titleTextColor
        this.yesColor = yesColor
        this.yesTextColor = yesTextColor
        this.noTextColor = noTextColor
        this.noColor = noColor
        this.yes2Color = yes2Color
        this.no2Color = no2Color
        this.yesRotation = yesRotation
        this.noRotation = noRotation
        this.yesImage = yesImage
        this.yesImageUploader = yesImageUploader
        this.yesImageUploaderLink = yesImageUploaderLink
        this.noImage = noImage
        this.noImageUploader = noImageUploader
        this.noImageUploaderLink = noImageUploaderLink
        this.uploaderInstanceId = uploaderInstanceId
        // A null rep or likes leaves that field at 0, because the fields themselves are non-null
        // Ints.
        if (rep != null) {
            this.rep = rep
        }
        if (likes != null) {
            this.likes = likes
        }
    }
}
