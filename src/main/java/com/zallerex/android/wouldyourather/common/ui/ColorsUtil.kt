package com.zallerex.android.wouldyourather.common.ui

import android.graphics.Color
import kotlin.random.Random

class ColorsUtil {
    companion object {
        /** [color] with its alpha set to [factor] (0..1). */
        fun addAlpha(color: Int, factor: Double): Int =
            Color.argb((255 * factor).toInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))

        /** [color] moved [factor] of the way to white. */
        fun lighten(color: Int, factor: Double): Int = mix(color, 255, factor)

        /** [color] moved [factor] of the way to black. */
        fun darken(color: Int, factor: Double): Int = mix(color, 0, factor)

        private fun mix(color: Int, target: Int, factor: Double): Int {
            fun ch(c: Int) = (c + (target - c) * factor).toInt().coerceIn(0, 255)
            return Color.argb(Color.alpha(color), ch(Color.red(color)), ch(Color.green(color)), ch(Color.blue(color)))
        }

        val randomColor: Int
            get() = Color.rgb(Random.nextInt(256), Random.nextInt(256), Random.nextInt(256))
    }
}
