// Stand-in for ClickShrinkEffect: the view shrinks while pressed.
package com.hardik.clickshrinkeffect

import android.view.MotionEvent
import android.view.View

fun View.applyClickShrink(): View {
    setOnTouchListener { v, e ->
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }
        false
    }
    return this
}

@JvmName("applyClickShrinkTo")
fun applyClickShrink(view: View): View = view.applyClickShrink()
