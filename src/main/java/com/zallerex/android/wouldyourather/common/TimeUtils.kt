/*
 * Formats milliseconds as minutes and seconds, so 125000 gives "02:05". Minutes are not capped at
 * 60, so 3720000 gives "62:00".
 */
package com.zallerex.android.wouldyourather.common

import java.util.Locale

class TimeUtils {
    companion object {
        fun getFormattedTime(millis: Long): String {
            val seconds = millis / 1000
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }
}
