/*
 * Shrinks a TextView's text to fit. After each text change or width change, refit starts at
 * maxTextSize and steps down 1px until every word fits the content width and, when maxLines is
 * set, the layout needs no more lines than that, with 8sp as the floor. create keeps one helper
 * per view, so repeated calls do not stack listeners.
 */
package com.zallerex.android.wouldyourather.custom_views

import android.text.Editable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** Shrinks a TextView's text size (down from the set maximum) until its text fits the width and max lines. */
class AutofitHelper private constructor(view: TextView) {
    private val viewRef = WeakReference(view)
    private var maxTextSize = view.textSize

    init {
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = refit()
        })
        view.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (right - left != oldRight - oldLeft) refit()
        }
    }

    fun setTextSize(size: Float) {
        maxTextSize = size
        refit()
    }

    private fun refit() {
        val view = viewRef.get() ?: return
        val width = view.width - view.compoundPaddingLeft - view.compoundPaddingRight
        if (width <= 0) return
        val minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, view.resources.displayMetrics)
        val paint = TextPaint(view.paint)
        var size = maxTextSize
        // For example, starting from 48px, with 8sp being 16px on a density-2 screen, at most 32
        // one-pixel steps run. A start size that does not land exactly on the floor can end up to
        // 1px under it.
        while (size > minSize && !fits(paint.apply { textSize = size }, view.text, width, view.maxLines)) size -= 1f
        if (size != view.textSize) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    private fun fits(paint: TextPaint, text: CharSequence, width: Int, maxLines: Int): Boolean {
        // A word wider than the line fails outright, so long words shrink the text rather than
        // being broken by the layout.
        if (text.split(' ', '\n').any { paint.measureText(it) > width }) return false
        if (maxLines !in 1 until Int.MAX_VALUE) return true
        @Suppress("DEPRECATION")
        return StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).lineCount <= maxLines
    }

    companion object {
        private val helpers = WeakHashMap<TextView, AutofitHelper>()

        fun create(view: TextView): AutofitHelper = helpers.getOrPut(view) { AutofitHelper(view) }
    }
}
