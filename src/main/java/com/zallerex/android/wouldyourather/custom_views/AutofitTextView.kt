/*
 * An AppCompatTextView that attaches an AutofitHelper when it is built, so its text shrinks to
 * fit; its text size at that moment becomes the helper's maximum.
 */
package com.zallerex.android.wouldyourather.custom_views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class AutofitTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        AutofitHelper.create(this)
    }
}
