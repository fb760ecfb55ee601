// Stand-in for Tutors (com.github.popalay:tutors): a step-by-step overlay that highlights a view and shows a hint.
package com.github.popalay.tutors

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

interface TutorialListener {
    fun onNext() {}
    fun onComplete() {}
    fun onCompleteAll() {}
}

class Tutors private constructor(internal val builder: TutorsBuilder) {
    internal var listener: TutorialListener? = null
    private var current: TutorsFragment? = null

    fun setListener(listener: TutorialListener) { this.listener = listener }

    fun show(fragmentManager: FragmentManager, anchor: View, text: CharSequence, isLast: Boolean) {
        close()
        current = TutorsFragment().also {
            it.tutors = this; it.anchor = anchor; it.text = text; it.isLast = isLast
            it.show(fragmentManager, "tutors")
        }
    }

    fun close() {
        current?.dismissAllowingStateLoss()
        current = null
    }

    companion object {
        @JvmStatic
        fun create(init: TutorsBuilder.() -> Unit): Tutors = Tutors(TutorsBuilder().apply(init))
    }
}

class TutorsFragment : DialogFragment() {
    internal var tutors: Tutors? = null
    internal var anchor: View? = null
    internal var text: CharSequence = ""
    internal var isLast = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)
        isCancelable = tutors?.builder?.cancelable ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val t = tutors
        val a = anchor
        if (t == null || a == null) { dismissAllowingStateLoss(); return null }
        return Overlay(requireContext(), t, a, text).apply {
            setOnClickListener { if (isLast) t.listener?.onCompleteAll() else t.listener?.onNext() }
        }
    }

    private class Overlay(context: Context, t: Tutors, private val anchor: View, text: CharSequence) : FrameLayout(context) {
        private val b = t.builder
        private val shadow = Paint().apply { color = ContextCompat.getColor(context, b.shadowColorRes) }
        private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, b.textColorRes)
            strokeWidth = resources.getDimension(b.lineWidthRes)
        }
        private val spacing = resources.getDimensionPixelSize(b.spacingRes)
        private val rect = RectF()
        private val label = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(line.color)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(b.textSizeRes))
            setPadding(spacing, spacing, spacing, spacing)
        }

        init {
            setWillNotDraw(false)
            addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(TextView(context).apply {
                setCompoundDrawablesRelativeWithIntrinsicBounds(b.completeIconRes, 0, 0, 0)
                compoundDrawablePadding = spacing / 2
                setText(android.R.string.cancel)
                setTextColor(line.color)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(spacing, spacing, spacing, spacing)
                setOnClickListener { t.close(); t.listener?.onComplete() }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            val me = IntArray(2).also { getLocationOnScreen(it) }
            val a = IntArray(2).also { anchor.getLocationOnScreen(it) }
            val x = (a[0] - me[0]).toFloat()
            val y = (a[1] - me[1]).toFloat()
            rect.set(x, y, x + anchor.width, y + anchor.height)
            label.y = if (rect.centerY() < height / 2) rect.bottom + 2 * spacing else rect.top - 2 * spacing - label.height
        }

        override fun onDraw(canvas: Canvas) {
            val path = Path().apply {
                fillType = Path.FillType.EVEN_ODD
                addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
                addRect(rect, Path.Direction.CW)
            }
            canvas.drawPath(path, shadow)
            val below = label.y > rect.bottom
            canvas.drawLine(rect.centerX(), if (below) rect.bottom else rect.top, rect.centerX(),
                if (below) label.y + spacing else label.y + label.height - spacing, line)
        }
    }
}
