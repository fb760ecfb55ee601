/*
 * Censors text: each listed word that stands alone, in any letter case, is replaced by as many
 * stars as it has characters.
 */
package com.zallerex.android.wouldyourather.common

import android.content.Context
import com.zallerex.android.wouldyourather.R
import org.koin.core.KoinComponent
import org.koin.core.get

/** Masks the words of R.array.bad_words; reads them through the Context Koin is started with. */
class BadWordsFilter {
    companion object : KoinComponent {
        /**
         * The regex is built on first use, so Koin must already be started by then. The
         * lookarounds stop a word matching inside a longer one (listing "cat" leaves "concat"
         * alone), and with no non-blank words the regex is null and text passes through unchanged.
         */
        private val regex: Regex? by lazy {
            val words = get<Context>().resources.getStringArray(R.array.bad_words).filter { it.isNotBlank() }
            if (words.isEmpty()) null
            else Regex("(?<![\\p{L}\\p{N}_])(?:" + words.joinToString("|") { Regex.escape(it.trim()) } + ")(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
        }

        fun getCensoredSentence(sentence: String): String =
            regex?.replace(sentence) { "*".repeat(it.value.length) } ?: sentence
    }
}
