/*
 * Holds one answer option with its id, text and vote count, readable by Gson and Serializable for
 * passing whole.
 */
package com.zallerex.android.wouldyourather.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Answer : Serializable {
    @SerializedName("id")
    var id = ""

    @SerializedName("text")
    var text: String = ""

    @SerializedName("voters")
    var voters: Int = 0

    constructor()

    constructor(text: String) {
        this.text = text
    }

    /**
     * Equal only when both are exactly Answer and id, text and voters all match, so a changed vote
     * count breaks equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Answer

        if (id != other.id) return false
        if (text != other.text) return false
        return voters == other.voters
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + voters
        return result
    }
}
