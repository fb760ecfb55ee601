/*
 * Gives a list of TextViews one shared sp size and hands each to an autofit helper, and underlines
 * the whole text of a single TextView.
 */
package com.zallerex.android.wouldyourather.common.ui

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.widget.TextView

import com.zallerex.android.wouldyourather.custom_views.AutofitHelper

import java.util.ArrayList

class TextViewUtils {

    companion object {

        fun setTextViewSize(
            context: Context,
            textViews: ArrayList<TextView>,
            lowestTextSize: Float
        ) {
            var resultTextSize = lowestTextSize
            val normalTextLength = 9
            for (tv in textViews) {
                if (normalTextLength < tv.text.length) {
                    resultTextSize = Math.min(lowestTextSize - 2, tv.textSize)
                } else if (tv.text.length < 11) {
                    resultTextSize = Math.min(lowestTextSize - 4, tv.textSize)
                } else if (tv.text.length < 13) {
                    resultTextSize = Math.min(lowestTextSize - 6, tv.textSize)
                } else if (tv.text.length < 15) {
                    resultTextSize = Math.min(lowestTextSize - 8, tv.textSize)
                } else if (tv.text.length < 17) {
                    resultTextSize = Math.min(lowestTextSize - 10, tv.textSize)
                }
            }

            resultTextSize -= context.resources.displayMetrics.scaledDensity
            for (tv in textViews) {
                // Every view gets lowestTextSize in sp, so the list ends up uniform before autofit
                // sees it.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, lowestTextSize)
                val helper = AutofitHelper.create(tv)
                // getTextSize reports pixels, so the helper receives the sp value already scaled
                // by the display's font density; with a scaledDensity of 2, 16 sp becomes 32.
                helper.setTextSize(tv.getTextSize())
            }
        }

        fun underlineText(textView: TextView) {
            // Copying the text into a SpannableString lets a span be attached; reassigning the
            // text then shows the underlined copy.
            val content = SpannableString(textView.text)
            // The span covers index 0 through the end, so every character is underlined.
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            textView.text = content
        }
    }
}
