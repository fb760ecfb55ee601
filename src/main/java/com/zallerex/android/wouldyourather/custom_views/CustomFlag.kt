/*
 * Color picker flag that, on each refresh, paints its swatch with the selected color and shows the
 * hex code prefixed with "#". The given layout must contain flagViewColorSwatch and
 * flagViewColorCode.
 */
package com.zallerex.android.wouldyourather.custom_views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.flag.FlagView
import com.zallerex.android.wouldyourather.R

class CustomFlag(context: Context, layout: Int) : FlagView(context, layout) {
    override fun onRefresh(colorEnvelope: ColorEnvelope) {
        findViewById<View>(R.id.flagViewColorSwatch).setBackgroundColor(colorEnvelope.color)
        findViewById<TextView>(R.id.flagViewColorCode).text = "#" + colorEnvelope.hexCode
    }
}
