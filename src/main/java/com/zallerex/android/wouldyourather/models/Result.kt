/*
 * Describes one outcome a quiz can show, with its title, text, voters and gif address.
 */
package com.zallerex.android.wouldyourather.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Result : Serializable {
    @SerializedName("id") var id: String = ""
    @SerializedName("title") var title: String = ""
    @SerializedName("text") var text: String = ""
    @SerializedName("voters") var voters: Int = 0
    @SerializedName("gifUrl") var gifUrl: String = ""


    constructor()

    /**
     * Sets title, gifUrl and text only; id stays empty and voters zero.
     */
    constructor(title: String, gifUrl: String, text: String) {
        this.title = title
        this.gifUrl = gifUrl
        this.text = text
    }

}
